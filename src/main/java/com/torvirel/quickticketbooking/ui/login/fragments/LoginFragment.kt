/*
 * Runs a login screen: it builds its own API, repository and view model, sends the typed
 * credentials through the view model and reacts to the observed login result. A saved "loggedin"
 * flag asks the activity to navigate at once. A successful response has its list values saved with
 * the username before the same navigation is requested. While a request is loading, a progress
 * card shows and the window ignores touches. A 500 failure marks both fields before the shared
 * error handler runs, and the status bar icons follow the current theme.
 */
package com.torvirel.quickticketbooking.ui.login.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torvirel.quickticketbooking.R
import com.torvirel.quickticketbooking.databinding.FragmentLoginBinding
import com.torvirel.quickticketbooking.ui.MainActivity
import com.torvirel.quickticketbooking.ui.login.viewmodels.LoginViewModel
import com.torvirel.quickticketbooking.utils.handleApiError
import com.torvirel.quickticketbooking.utils.sanitiseInput
import com.torvirel.quickticketbooking.utils.snackbar
import com.torvirel.quickticketbooking.utils.visible
import com.torvirel.quickticketbooking.utils.data.SharedPreference
import com.torvirel.quickticketbooking.utils.data.network.Apis
import com.torvirel.quickticketbooking.utils.data.network.RemoteDataSource
import com.torvirel.quickticketbooking.utils.data.network.Resource
import com.torvirel.quickticketbooking.utils.data.repositories.UserRepository
import kotlinx.coroutines.launch

class LoginFragment : Fragment(R.layout.fragment_login) {

    lateinit var binding: FragmentLoginBinding
    lateinit var viewModel: LoginViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new API, repository and view model are made on every onViewCreated, so state held by
        // an earlier view model instance is not observed by this view.
        val apis = RemoteDataSource().buildApi(Apis::class.java)
        val repository = UserRepository(apis)
        binding = FragmentLoginBinding.bind(view)
        viewModel = LoginViewModel(repository)
        // Navigation is requested with the same "login" argument used after a successful login,
        // and the setup calls below still run afterwards.
        if (SharedPreference.getBoolean("loggedin")){
            (activity as MainActivity).navigate("login")
        }
        setUpStatusBar()
        clickListener()
        uiLogic()
    }

    private fun uiLogic() {
        binding.userNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing clears the field's error, but emptying the field does not set it again;
                // that happens only on the next login tap.
                if (s.toString().isNotEmpty())
                    binding.userNameInput.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        binding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty())
                    binding.passwordInput.error = null

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Bound to viewLifecycleOwner, so the observer stops with the view and a recreated view
        // registers a fresh one.
        viewModel.loginResponse.observe(viewLifecycleOwner, {
            it.let { response ->
                handleProgressBar(response is Resource.Loading)
                // Only Loading shows the progress card; every other state hides it and lifts the
                // touch block before its branch runs.
                when (response) {
                    is Resource.Success -> {
                        lifecycleScope.launch {
                            Log.d("login", response.toString())
                            // A Success without a list value is reported and never reaches
                            // saveDetails or navigation.
                            val res = response.value.body?.getListOperationPeopleResponse?.getListValues
                            if (res == null) {
                                requireView().snackbar("No support group was found for this user")
                                return@launch
                            }
                            // The username is read from the field again when the response arrives
                            // rather than kept from the login call.
                            viewModel.saveDetails(res, binding.userNameEditText.text.toString())
                            (activity as MainActivity).navigate("login")
                        }
                    }
                    is Resource.Failure -> {
                        if (response.errorCode != null) {
                            // For example, errorCode 500 sets errors on both fields, while any
                            // other code or a null code leaves the fields alone and handleApiError
                            // alone reports the failure.
                            if (response.errorCode == 500) {
                                binding.userNameInput.error = "Please enter correct Username"
                                binding.passwordInput.error = "Please enter correct Password"
                            }
                        }
                        handleApiError(this, response)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun handleProgressBar(show: Boolean) {
        visible(binding.progressBarCard, show)
        // Block touches on the window while the request is in progress
        if (show) requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        else requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun clickListener() {
        binding.loginBtn.setOnClickListener {
            val username = binding.userNameEditText.text.toString()
            val password = binding.passwordEditText.text.toString()
            // Each empty field gets its own error, and a request is sent only when both are
            // non-empty; an empty username with password "abc" sets one error and sends nothing.
            if (username.isEmpty()) binding.userNameInput.error = "Please enter Username"
            if (password.isEmpty()) binding.passwordInput.error = "Please enter Password"
            if (password.isNotEmpty() && username.isNotEmpty())
                // Emptiness is checked on the raw password, but only the sanitised password is
                // sent; the username goes as typed.
                login(username, sanitiseInput(password))
        }
    }

    private fun login(usernameText: String, passwordText: String) {
        viewModel.login(usernameText, passwordText)
    }

    private fun setUpStatusBar() {
        // A dark theme sets isAppearanceLightStatusBars to false and any other mode sets it to
        // true, so exactly one branch runs.
        if (isDarkThemeOn(requireActivity().baseContext)) {
            WindowInsetsControllerCompat(
                requireActivity().window,
                binding.root
            ).isAppearanceLightStatusBars = false

        } else if (!isDarkThemeOn(requireActivity().baseContext)) {
            WindowInsetsControllerCompat(
                requireActivity().window,
                binding.root
            ).isAppearanceLightStatusBars = true
        }
    }

    private fun isDarkThemeOn(context: Context): Boolean {
        // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both count as not dark.
        return context.resources
            .configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

}
