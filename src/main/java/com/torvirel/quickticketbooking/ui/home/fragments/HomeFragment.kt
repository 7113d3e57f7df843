/*
 * Runs the home screen: the signed-in user enters a reporter ID, has it looked up, describes an
 * issue by typing or by speech, and submits a ticket, while Play in-app updates are checked and
 * installed in the background. onViewCreated builds the repository and HomeViewModel, then wires
 * the observers and click handlers. The ID goes from focus loss to userID, then to getUserDetails,
 * and the response sets enabledFlag, which the submit button reads. A mic press goes through
 * micPermissionGranted, then the permission launchers, then activateMic and the speech intent, and
 * ends with the recognized text written into the details field. The update listener is added in
 * onViewCreated and onResume and removed in onStop and onDestroy.
 */
package com.torvirel.quickticketbooking.ui.home.fragments

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.torvirel.quickticketbooking.R
import com.torvirel.quickticketbooking.databinding.FragmentHomeBinding
import com.torvirel.quickticketbooking.ui.MainActivity
import com.torvirel.quickticketbooking.ui.home.viewmodels.HomeViewModel
import com.torvirel.quickticketbooking.utils.Constants
import com.torvirel.quickticketbooking.utils.handleApiError
import com.torvirel.quickticketbooking.utils.showMessageOKCancel
import com.torvirel.quickticketbooking.utils.snackbar
import com.torvirel.quickticketbooking.utils.toast
import com.torvirel.quickticketbooking.utils.visible
import com.torvirel.quickticketbooking.utils.data.SharedPreference
import com.torvirel.quickticketbooking.utils.data.network.Apis
import com.torvirel.quickticketbooking.utils.data.network.RemoteDataSource
import com.torvirel.quickticketbooking.utils.data.network.Resource
import com.torvirel.quickticketbooking.utils.data.repositories.UserRepository
import kotlinx.coroutines.launch
import java.util.Locale

class HomeFragment : Fragment(R.layout.fragment_home) {
    /**
     * Both are assigned in onViewCreated, so every handler and observer that reads them must be
     * set up after that point, as uiLogic and clickListener are.
     */
    lateinit var binding: FragmentHomeBinding
    lateinit var viewModel: HomeViewModel
    /**
     * Counts permission request rounds for the microphone. It starts at 1 and each denial adds
     * one, so the first denial (2) asks again and the second denial (3) gives up with a snackbar.
     * Nothing here resets it, so the limit lasts for the life of this fragment instance.
     */
    private var counter = 1
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Request code passed to startUpdateFlowForResult and matched again in onActivityResult.
     */
    private var MY_REQUEST_CODE: Int = 999

    /**
     * The binding and view model are created before uiLogic and clickListener, because both read
     * them at once. The install listener is registered before checkUpdate runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val remoteDataSource = RemoteDataSource()
        val userApi = remoteDataSource.buildApi(Apis::class.java)
        val repository = UserRepository(userApi)
        binding = FragmentHomeBinding.bind(view)
        viewModel = HomeViewModel(repository)
        appUpdateManager = AppUpdateManagerFactory.create(requireActivity())
        uiLogic(view)
        clickListener()
        appUpdateManager.registerListener(listener)
        checkUpdate()

    }

    /**
     * Unlike checkUpdate, this only tests availability before starting the immediate flow. It does
     * not check isUpdateTypeAllowed or handle an already downloaded update.
     */
    override fun onResume() {
        super.onResume()
        // onStop removes the listener, so it is registered again whenever the screen returns.
        appUpdateManager.registerListener(listener)
        appUpdateManager.getAppUpdateInfo()
            .addOnSuccessListener({ appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() ==
                    UpdateAvailability.UPDATE_AVAILABLE
                ) {

                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        IMMEDIATE,
                        requireActivity(),
                        MY_REQUEST_CODE
                    )
                }
            })
    }

    /**
     * Three outcomes: an available update that allows the immediate type starts the flow, an
     * update already downloaded is installed through showUpdateMessage, and anything else is only
     * logged.
     */
    private fun checkUpdate() {
        Log.d("update", "Checking for updates")
        appUpdateManager.getAppUpdateInfo()
            .addOnSuccessListener({ appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                        IMMEDIATE
                    )
                ) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        IMMEDIATE,
                        requireActivity(),
                        MY_REQUEST_CODE
                    )
                    Log.d("update", "Update available")
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateMessage()
                } else {
                    Log.d("update", "No Update available")
                }
            })
    }


    /**
     * Kept as a single field so that registerListener and unregisterListener receive the same
     * object, which unregistering needs. Only the DOWNLOADED state is acted on, and every other
     * install state is ignored.
     */
    private val listener =

        object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    Log.d("update", "An update has been downloaded")
                    showUpdateMessage()
                }
            }
        }

    /**
     * After a short toast, completeUpdate asks Play to install the downloaded update, which
     * restarts the app.
     */
    private fun showUpdateMessage() {

        Toast.makeText(
            requireActivity(),
            "Please wait, new update installation is in progress",
            Toast.LENGTH_SHORT
        ).show()
        appUpdateManager.completeUpdate()
    }

    /**
     * Sets the handlers for the mic, submit and logout buttons. The mic path only starts an
     * observer, and the view-model observers in uiLogic do the actual work.
     */
    private fun clickListener() {
        binding.micBtn.setOnClickListener {
            // micPermissionGranted becomes true only once RECORD_AUDIO is granted. Until then the
            // press routes through the permission path, and after a grant the same observer flips
            // activateMic to start recognition. The observer of an earlier press is dropped first,
            // or a grant would start recognition once for every press.
            viewModel.micPermissionGranted.removeObservers(viewLifecycleOwner)
            viewModel.micPermissionGranted.observe(viewLifecycleOwner) {
                if (it)
                    viewModel.activateMic.value = true
                else
                    checkMicPermission()
            }
        }

        // The closing empty-details check runs whatever the ID branch decided. For example, an
        // unverified ID with empty details shows the ID snackbar and also marks both fields with
        // errors in a single press.
        binding.submitBtn.setOnClickListener {
            // enabledFlag is true only after the user-details lookup returned an "enabled"
            // profile. Any other status, a 500 or a later edit of the ID sets it false and blocks
            // submission.
            if (viewModel.enabledFlag.value!!) {
                if (binding.ticketDetailEditText.text.toString().isNotEmpty()) {
                    // The ID is taken from the view model and not from the field, so the ticket
                    // carries the looked-up ID rather than the "<full name> - <ID>" display text.
                    val userID = viewModel.userID.value.toString()
                    viewModel.createTicket(userID, binding.ticketDetailEditText.text.toString())
                } else {
                    requireView().snackbar(
                        "Please enter Issue Details"
                    )
                    binding.ticketDetails.error = "Please enter Issue Details"
                }

            } else {
                requireView().snackbar(
                    getString(R.string.valid_userID)
                )
                binding.reportedByIDInput.error = getString(R.string.valid_userID)
            }
            if (binding.ticketDetailEditText.text.toString().isEmpty()) {
                binding.ticketDetails.error = "Please enter Issue Details"
            }
        }
        // Logout is delegated to the host, which must be MainActivity for the cast to hold.
        binding.logoutBtn.setOnClickListener {
            (activity as MainActivity).performLogout()
        }
    }

    private fun uiLogic(view: View) {
        // The greeting uses the full name stored under "FullName" in SharedPreference.
        binding.greetingMsg.text =
            String.format("Hi " + SharedPreference.getString("FullName") + ",")
        // The ID is pushed to the view model only on focus loss and only when non-empty. The
        // userID observer below then starts the lookup. The display form "<full name> - <ID>"
        // that a valid lookup leaves in the field gives back its ID.
        binding.reportedByIDEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // For example, "Full Name - 4711" yields "4711", while a plain "4711" has no
                // separator and is kept whole.
                if (binding.reportedByIDEditText.text.toString().isNotEmpty())
                    viewModel.userID.value =
                        binding.reportedByIDEditText.text.toString().substringAfterLast(" - ")
            }
        }
        binding.reportedByIDEditText.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    // Clears the ID error as soon as the field has any text.
                    binding.reportedByIDInput.error = null
                }
                // An ID edited after its lookup blocks submission until it is looked up in turn.
                if (s.toString().substringAfterLast(" - ") != viewModel.userID.value)
                    viewModel.enabledFlag.value = false
            }
        })
        binding.ticketDetailEditText.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Clears the details error once text is present, either typed or set from speech.
                if (s.isNotEmpty()) {
                    binding.ticketDetails.error = null
                }
            }
        })

        // setValue notifies on every assignment, so leaving the field with the same ID runs the
        // lookup again.
        viewModel.userID.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                viewModel.getUserDetails(it)
            }
        }
        // True tints the mic button as active and launches the recognizer. False restores the idle
        // tint, and the speech result callback sets it back to false.
        viewModel.activateMic.observe(viewLifecycleOwner) {
            if (it) {
                binding.micBtn.backgroundTintList = ContextCompat.getColorStateList(
                    requireActivity().baseContext,
                    R.color.textColorPrimary
                )
                getSpeechInput()
            } else {
                binding.micBtn.backgroundTintList = ContextCompat.getColorStateList(
                    requireActivity().baseContext,
                    R.color.inputBg
                )
            }
        }
        // The Loading state is ignored here, so no progress bar appears during the lookup. A null
        // profileStatus fails the "enabled" test and falls into the invalid-ID branch.
        viewModel.getUserDetailsResponse.observe(viewLifecycleOwner) {
            val status = it is Resource.Loading
            if (!status) {
                if (it is Resource.Success) {
                    lifecycleScope.launch {
                        Log.d("home", it.toString())
                        binding.reportedByIDInput.error = null
                        var status =
                            it.value.body?.getListOperationPeopleResponse?.getListValues?.profileStatus?.lowercase(
                                Locale.ENGLISH
                            )
                        if (status.equals("enabled")) {
                            // enabledFlag is set before setText, whose watcher compares the new
                            // text with userID. "Full Name - 4711" reduces to "4711", which
                            // matches, so the flag stays true.
                            viewModel.enabledFlag.value = true
                            viewModel.jobTitle.value =
                                it.value.body?.getListOperationPeopleResponse?.getListValues?.jobTittle
                            binding.reportedByIDEditText.setText(
                                String.format(
                                    it.value.body?.getListOperationPeopleResponse?.getListValues?.fullName + " - " + viewModel.userID.value
                                )
                            )
                        } else {
                            requireView().snackbar(
                                getString(R.string.valid_userID)
                            )
                            viewModel.enabledFlag.value = false
                            binding.reportedByIDInput.error = getString(R.string.valid_userID)
                        }
                    }
                } else if (it is Resource.Failure) {
                    // A 500 is treated as an unknown ID. handleApiError still runs for every
                    // failure, 500 included.
                    if (it.errorCode == 500) {
                        requireView().snackbar(
                            getString(R.string.valid_userID)
                        )
                        binding.reportedByIDInput.error = getString(R.string.valid_userID)
                        viewModel.enabledFlag.value = false
                    }
                    handleApiError(this@HomeFragment, it)
                }

            }
        }
        // Every state of the call goes through handleProgressBar, so touches stay blocked while it
        // is Loading.
        viewModel.createTicketResponse.observe(viewLifecycleOwner) {
            val status = it is Resource.Loading
            handleProgressBar(status)
            if (!status) {
                if (it is Resource.Success) {
                    lifecycleScope.launch {
                        Log.d("home", it.toString())
                        // The incident number is stored globally in Constants for the screen
                        // reached through navigate("submit").
                        Constants.INCIDENT_ID =
                            it.value.body?.createOperationResponse?.incidentNumber.toString()
                        // Clearing the ID field fires its watcher. An empty string no longer
                        // matches userID, so enabledFlag turns false and the next ticket needs a
                        // fresh lookup.
                        binding.reportedByIDEditText.setText("")
                        binding.ticketDetailEditText.setText("")
                        (activity as MainActivity).navigate("submit")
                    }
                } else if (it is Resource.Failure) {
                    // Only a 500 gives feedback here, and other failures show nothing.
                    if (it.errorCode == 500) {
                        requireView().snackbar(
                            "It seems our service is down"
                        )
                    }
                }
            }
        }
        // Insets are read while ignoring visibility, so the margins stay the same when the bars
        // are hidden.
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, windowInsets ->
            val insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsetsCompat.Type.systemBars()
            )
            binding.logoutBtn.apply {
                val margin =
                    layoutParams.let {
                        if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0
                    }
                val params = layoutParams as ViewGroup.MarginLayoutParams
                // All sides use the start margin, and only the top adds the status bar height. For
                // example, a start margin of 16 with a top inset of 24 gives 40 on top and 16
                // elsewhere. Because the margin is recomputed from the start margin each time,
                // repeated inset passes do not add up.
                params.setMargins(margin, margin + insets.top, margin, margin)
                layoutParams = params
            }
            val insetsBottom = windowInsets.getInsetsIgnoringVisibility(
                WindowInsetsCompat.Type.navigationBars()
            )
            binding.submitBtn.apply {
                val params = layoutParams as? ViewGroup.MarginLayoutParams
                val margin = params?.topMargin ?: 0
                val paramsCurrent = layoutParams as ViewGroup.MarginLayoutParams
                // Keeps the current top margin, zeroes the sides and sets the bottom to the
                // navigation bar height.
                paramsCurrent.setMargins(0, margin, 0, insetsBottom.bottom)
                layoutParams = paramsCurrent
            }
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    /**
     * While a request is loading, the progress card is shown and the whole window ignores touches.
     * Any state other than Loading clears the flag again.
     */
    private fun handleProgressBar(status: Boolean) {
        visible(binding.progressBarCard, status)
        if (status)
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        else
            requireActivity().window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
    }

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val speechToTextResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result ->
            if (result.resultCode == Activity.RESULT_OK
                && null != result.data
            ) {
                val speech: ArrayList<String> =
                    result.data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                // Only the first hypothesis from the recognizer is used.
                val stringData = speech[0]
                // The text is set through post, which defers it to the view's message queue.
                binding.ticketDetailEditText.post {
                    binding.ticketDetailEditText.setText(stringData)
                }
            }
            // activateMic is reset after every result, successful or cancelled, so the button
            // always returns to its idle tint.
            viewModel.activateMic.value = false

        }
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                // Setting this fires the observer created by the mic press, which then switches
                // activateMic on.
                viewModel.micPermissionGranted.value = true
            } else {
                counter++
                if (counter <= 2)
                    checkMicPermission()
                else
                    requireView().snackbar(
                        "You can't use speech to text feature"
                    )
            }
        }


    /**
     * Picks the path from the current grant state. A grant, immediate or through the launcher,
     * always ends with micPermissionGranted set to true.
     */
    private fun checkMicPermission() {
        when {
            // Check if the permission is already granted
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED -> {
                viewModel.micPermissionGranted.value = true
            }
            // If permission has been denied previously
            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) -> {
                // Show an explanation to the user asynchronously
                showMessageOKCancel(
                    requireActivity(),
                    "Permission required for speech to text conversion",
                    { _, _ ->
                        // Prompt the user once explanation has been shown
                        requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                ) { _, _ ->
                    requireView().snackbar(
                        "You can't use speech to text feature"
                    )
                }
            }

            else -> {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }

    private fun getSpeechInput() {
        // Asks for free-form recognition in the device locale's language tag, for example "en-US".
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            Locale.getDefault().toLanguageTag()
        )
        try {
            speechToTextResult.launch(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            toast(requireActivity().baseContext, "Your Device Doesn't Support Speech Input")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the update flow's code is handled. An update failure runs checkUpdate again, which
        // can restart the immediate flow, while OK and cancelled results are only logged.
        if (requestCode == MY_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Log.d("update", "Result Ok")
                }

                Activity.RESULT_CANCELED -> {
                    Log.d("update", "Result Cancelled")
                }

                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    Log.d("update", "Update Failure")

                    checkUpdate()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removed here, so the update manager holds no reference to the fragment after it is
        // destroyed.
        appUpdateManager.unregisterListener(listener)
    }

    /**
     * The listener is removed here as well as in onDestroy, so install-state callbacks stop once
     * the fragment is no longer visible; onResume registers it again.
     */
    override fun onStop() {
        super.onStop()
        appUpdateManager.unregisterListener(listener)
    }
}
