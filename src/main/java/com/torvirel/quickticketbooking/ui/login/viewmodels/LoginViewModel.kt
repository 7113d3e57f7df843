package com.torvirel.quickticketbooking.ui.login.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torvirel.quickticketbooking.utils.data.SharedPreference
import com.torvirel.quickticketbooking.utils.data.network.Resource
import com.torvirel.quickticketbooking.utils.data.network.response.GetListValues
import com.torvirel.quickticketbooking.utils.data.network.response.LoginResponseEnvelope
import com.torvirel.quickticketbooking.utils.data.repositories.UserRepository
import com.torvirel.quickticketbooking.utils.sanitiseInput
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Looks up the engineer's support groups with the engineer's own credentials, and keeps the
 * profile that the home screen reads.
 */
class LoginViewModel(private val userRepository: UserRepository) : ViewModel() {

    private val _loginResponse = MutableLiveData<Resource<LoginResponseEnvelope>>()
    internal val loginResponse: LiveData<Resource<LoginResponseEnvelope>>
        get() = _loginResponse

    //Method to log in
    internal fun login(username: String, password: String) {

        // LoginFragment hands the password over already sanitised; escaping it again would
        // change it.
        val stringXMLReqBody =
            """<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:urn="urn:M_M_SupportStaffGetList">
   <soapenv:Header>
      <urn:AuthenticationInfo>
            <urn:userName>${sanitiseInput(username)}</urn:userName>
            <urn:password>$password</urn:password>
      </urn:AuthenticationInfo>
   </soapenv:Header>
   <soapenv:Body>
      <urn:GetList_Operation_People>
         <urn:LoginID>${sanitiseInput(username)}</urn:LoginID>
      </urn:GetList_Operation_People>
   </soapenv:Body>
</soapenv:Envelope>"""

        val requestBody = stringXMLReqBody.toRequestBody("text/xml".toMediaTypeOrNull())

        viewModelScope.launch {
            _loginResponse.value = Resource.Loading
            _loginResponse.value = userRepository.login(requestBody, "M_M_SupportStaffGetList")
        }
    }

    //Method to keep the profile of the engineer's default support group
    internal fun saveDetails(list: List<GetListValues>, username: String) {
        val details = list.firstOrNull { it.default == "Yes" } ?: list.first()
        SharedPreference.insertString("FullName", details.fullName)
        SharedPreference.insertString("SupportCompany", details.supportCompany)
        SharedPreference.insertString("SupportOrganization", details.supportOrganization)
        SharedPreference.insertString("SupportGroupID", details.supportGroupID)
        SharedPreference.insertBoolean("loggedin", true)
    }
}
