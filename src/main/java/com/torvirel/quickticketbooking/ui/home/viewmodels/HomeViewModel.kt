/*
 * Builds SOAP XML requests for two operations, looking up a person by login ID and creating an
 * incident ticket, sends them through the repository and publishes each result as LiveData for the
 * UI. Each request method puts caller input through sanitiseInput, embeds it in an inline envelope
 * and wraps the envelope as a text/xml body. It then launches a coroutine in viewModelScope that
 * posts Resource.Loading and then the repository's returned Resource. Ticket creation also reads
 * shared state: jobTitle from this ViewModel, and company, organization, full name and group ID
 * from SharedPreference. Those values must be in place before createTicket is called.
 */
package com.torvirel.quickticketbooking.ui.home.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torvirel.quickticketbooking.utils.data.SharedPreference
import com.torvirel.quickticketbooking.utils.data.network.Resource
import com.torvirel.quickticketbooking.utils.data.network.response.CreateTicketResponseEnvelope
import com.torvirel.quickticketbooking.utils.data.network.response.GetUserDetailsResponseEnvelope
import com.torvirel.quickticketbooking.utils.data.repositories.UserRepository
import com.torvirel.quickticketbooking.utils.sanitiseInput
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The repository is the only collaborator taking constructor input; all other state lives in the
 * LiveData fields below.
 */
class HomeViewModel(private val userRepository: UserRepository) : ViewModel() {

    //Flags
    internal var micPermissionGranted: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Like the other flags, it starts false and is read and written through its LiveData value by
     * code outside this class.
     */
    internal var enabledFlag: MutableLiveData<Boolean> = MutableLiveData(false)
    internal var activateMic: MutableLiveData<Boolean> = MutableLiveData(false)

    internal var userID: MutableLiveData<String> = MutableLiveData("")
    /**
     * createTicket copies whatever value this holds at call time into the Job_Tittle element.
     */
    internal var jobTitle: MutableLiveData<String> = MutableLiveData("")

    /**
     * Only this class writes the backing field; the getter below exposes it read-only, so
     * observers cannot post their own results.
     */
    private val _createTicketResponse = MutableLiveData<Resource<CreateTicketResponseEnvelope>>()
    internal val createTicketResponse: LiveData<Resource<CreateTicketResponseEnvelope>>
        get() = _createTicketResponse

    /**
     * Follows the same backing-field pattern as the ticket response, holding Loading and then the
     * lookup result.
     */
    private val _getUserDetailsResponse =
        MutableLiveData<Resource<GetUserDetailsResponseEnvelope>>()
    internal val getUserDetailsResponse: LiveData<Resource<GetUserDetailsResponseEnvelope>>
        get() = _getUserDetailsResponse

    //Method to fetch user details
    internal fun getUserDetails(userName: String) {

        // The user name is the only caller value in this envelope and goes into LoginID after
        // sanitising. The operation name passed to the repository matches this envelope's urn
        // namespace.
        val stringXMLReqBody =
            """<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:urn="urn:M_M_CustomerGetList">
   <soapenv:Header>
      <urn:AuthenticationInfo>
            <urn:userName>YOUR_USERNAME</urn:userName>
            <urn:password>YOUR_PASSWORD</urn:password>
      </urn:AuthenticationInfo>
   </soapenv:Header>
   <soapenv:Body>
      <urn:GetList_Operation_People>
         <urn:LoginID>${sanitiseInput(userName)}</urn:LoginID>
      </urn:GetList_Operation_People>
   </soapenv:Body>
</soapenv:Envelope>"""

        // The envelope is sent as a text/xml body, which is what the repository receives.
        val requestBody = stringXMLReqBody.toRequestBody("text/xml".toMediaTypeOrNull())

        // viewModelScope ties the request to this ViewModel's lifetime; assigning value directly
        // relies on its coroutines running on the main thread.
        viewModelScope.launch {
            // Observers first see Loading, then the Resource returned by the repository, which may
            // be a success or a failure.
            _getUserDetailsResponse.value = Resource.Loading
            _getUserDetailsResponse.value =
                userRepository.getUserDetails(requestBody, "M_M_CustomerGetList")
        }
    }

    //Method to create a ticket
    internal fun createTicket(customerID: String, description: String) {

        //sanitise string to avoid injection
        val sanitisedDescription = sanitiseInput(description)

        //sanitise the job title
        // jobTitle must hold a value before createTicket runs; null throws NullPointerException
        // here. The default "" passes.
        val sanitisedJobTitle = sanitiseInput(jobTitle.value!!)

        //sanitise the company
        // "SupportCompany" must already be stored in SharedPreference, or this throws before any
        // request is built.
        val sanitisedCompany = sanitiseInput(SharedPreference.getString("SupportCompany")!!)

        //sanitise the support organization
        // "SupportOrganization" has the same precondition as "SupportCompany".
        val sanitisedOrganization = sanitiseInput(SharedPreference.getString("SupportOrganization")!!)

        // Incident type, status, impact and urgency of 3000, reported source and source system are
        // fixed text. Assignee and Support_Group_ID are read inline without a null assertion, so a
        // missing value is written as the text null by the string template.
        val stringXMLReqBody =
                    """<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:urn="urn:M_M_EngineerPortalCreateIncidentTicket">
    <soapenv:Header>
        <urn:AuthenticationInfo>
            <urn:userName>YOUR_USERNAME</urn:userName>
            <urn:password>YOUR_PASSWORD</urn:password>
            <!--Optional:-->
            <urn:authentication>?</urn:authentication>
            <!--Optional:-->
            <urn:locale>?</urn:locale>
            <!--Optional:-->
            <urn:timeZone>?</urn:timeZone>
        </urn:AuthenticationInfo>
    </soapenv:Header>
    <soapenv:Body>
        <urn:Create_Operation>
            <urn:Submitter>${sanitiseInput(customerID)}</urn:Submitter>
            <!--Optional:-->
            <urn:First_Name></urn:First_Name>
            <!--Optional:-->
            <urn:Last_Name></urn:Last_Name>
            <!--Optional:-->
            <urn:IncidentType>User Service Restoration</urn:IncidentType>
            <!--Optional:-->
            <urn:Status>Assigned</urn:Status>
            <!--Optional:-->
            <urn:Impact>3000</urn:Impact>
            <!--Optional:-->
            <urn:Urgency>3000</urn:Urgency>
            <!--Optional:-->
            <urn:Summary>$sanitisedDescription</urn:Summary>
            <!--Optional:-->
            <urn:Notes></urn:Notes>
            <!--Optional:-->
            <urn:ReportedSource>Engineers Call</urn:ReportedSource>
            <!--Optional:-->
            <urn:Job_Tittle>$sanitisedJobTitle</urn:Job_Tittle>
            <!--Optional:-->
            <urn:SupportCompany>$sanitisedCompany</urn:SupportCompany>
            <!--Optional:-->
            <urn:SupportOrganization>$sanitisedOrganization</urn:SupportOrganization>
            <!--Optional:-->
            <urn:Assigned_Group></urn:Assigned_Group>
            <!--Optional:-->
            <urn:Assignee>${SharedPreference.getString("FullName")}</urn:Assignee>
            <!--Optional:-->
            <urn:Support_Group_ID>${SharedPreference.getString("SupportGroupID")}</urn:Support_Group_ID>
            <!--Optional:-->
            <urn:Source_System>QTB</urn:Source_System>
        </urn:Create_Operation>
    </soapenv:Body>
</soapenv:Envelope>"""

        // The ticket envelope uses the same text/xml media type as the lookup request.
        val requestBody = stringXMLReqBody.toRequestBody("text/xml".toMediaTypeOrNull())

        viewModelScope.launch {
            // The same two-step posting as the lookup applies: Loading first, then the repository
            // result.
            _createTicketResponse.value = Resource.Loading
            _createTicketResponse.value =
                userRepository.createTicketApi(requestBody, "M_M_EngineerPortalCreateIncidentTicket")
        }
    }
}
