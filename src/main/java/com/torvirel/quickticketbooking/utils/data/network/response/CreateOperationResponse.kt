/*
 * Reads Incident_Number from a Create_OperationResponse element; other children are skipped, and a
 * missing number stays an empty string.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Create_OperationResponse", strict = false)
data class CreateOperationResponse(
    @field:Element(name = "Incident_Number", required = false)
    var incidentNumber: String = "",
)
