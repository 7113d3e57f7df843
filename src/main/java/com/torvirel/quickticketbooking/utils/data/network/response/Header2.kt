package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Root

/**
 * Strict with no fields: a Header holding any child element fails to parse.
 */
@Root(name = "Header", strict = true)
class Header2 {
}
