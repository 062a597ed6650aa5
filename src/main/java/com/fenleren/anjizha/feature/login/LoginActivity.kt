/*
 * Runs a phone-number login. A valid number is stored and checked by the server, which opens the
 * code view. Four single-digit fields are joined into a code for confirmation, which then leads
 * either to a restart at the splash screen or to a name form that completes registration. The
 * fixed country code and `currentPhone` are reused by the resend, confirm and register calls, and
 * a 60-second countdown hides the resend option until it runs out. Codes from the SMS Retriever
 * broadcast fill the fields and submit automatically, and Google sign-in supplies the social id
 * and provider type that registration forwards.
 */
package com.fenleren.anjizha.feature.login

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.autoSmsVertify.AppSignatureHelper
import com.fenleren.anjizha.core.autoSmsVertify.MySMSBroadcastReceiver
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.dialogs.AppDialogs
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.hideStatusBar
import com.fenleren.anjizha.core.extentions.invisible
import com.fenleren.anjizha.core.extentions.sequenceEditText
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.anjizha.core.utilities.ValidationLayer
import com.fenleren.anjizha.feature.aboutApp.AboutAppActivity
import com.fenleren.anjizha.feature.home.HomeActivity
import com.fenleren.anjizha.feature.splash.SplashActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl

import kotlinx.android.synthetic.main.activity_login.*

import timber.log.Timber

/**
 * Acts as its own OTP listener and GoogleApiClient callback target, but only the OTP callback does
 * any work; the connection callbacks are empty.
 */
class LoginActivity : BaseActivity(), MySMSBroadcastReceiver.OTPReceiveListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    override fun layoutResource(): Int {
        return R.layout.activity_login
    }

    /**
     * Built in onCreate with auto-management tied to this activity, so its connection follows the
     * activity lifecycle.
     */
    var mCredentialsApiClient: GoogleApiClient? = null
    private val KEY_IS_RESOLVING = "is_resolving"
    private val RC_HINT = 2

    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * These stay null unless a Google sign-in returns an account, and register sends them exactly
     * as they stand.
     */
    private var socialId: String? = null
    private var providerType: String? = null

    /**
     * Only one countdown exists at a time: startTimer cancels the previous one before replacing
     * it, and onDestroy cancels whatever is left.
     */
    private var counterTimer: CountDownTimer? = null

    private val countryCode = "+966"
    /**
     * Set only after checkPhoneForFirstStep passes validation; the resend, confirm and register
     * calls read whatever number that step last stored.
     */
    private var currentPhone = ""

    private var otpReceiver: MySMSBroadcastReceiver.OTPReceiveListener = this

    /**
     * Registered on the application context in onCreate and unregistered in onDestroy, so every
     * create must be paired with a destroy.
     */
    val smsBroadcast = MySMSBroadcastReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusBar()

        initView()
        clickers()
        setUpLoginWithGoogle()

        mCredentialsApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .enableAutoManage(this, this)
            .addApi(Auth.CREDENTIALS_API).build()

        // The retriever is started before the receiver is registered; the receiver reports codes
        // back through the listener passed to initOTPListener.
        startSMSListener()
        smsBroadcast.initOTPListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        applicationContext.registerReceiver(smsBroadcast, intentFilter)
    }

    override fun onDestroy() {
        // Unregistering uses the same application context that registered the receiver, and it
        // happens before super.onDestroy.
        applicationContext.unregisterReceiver(smsBroadcast)
        counterTimer?.cancel()
        super.onDestroy()
    }

    private fun initView() {
        sequenceEditText(
            etN1, etN2, etN3, etN4, btnOkInActivation
        )
    }

    private fun clickers() {
        // startTimer runs as soon as checkPhoneForFirstStep returns, whether or not validation
        // passed or the server call has finished.
        btnOkInWelcome.setOnClickListener {
            checkPhoneForFirstStep()
            startTimer()
        }

        btnOkInActivation.setOnClickListener {
            checkCodeForSecondStep()
        }

        // Returns to the number entry view and stops the countdown; currentPhone keeps its old
        // value until the next valid submission.
        ivEditPhone.setOnClickListener {
            gone(viewConfirm)
            gone(viewInfo)
            visible(viewWelcome)
            counterTimer?.cancel()
        }

        btnOkInInfo.setOnClickListener {
            completeRegister()
        }

        viewResendCode.setOnClickListener {
            resendCode()
        }

        tvTerms.setOnClickListener {
            val intent = Intent(this, AboutAppActivity::class.java)
            Log.e("STARTAC", " targetType  2")
            intent.putExtra("targetType", 2)
            startActivity(intent)
        }

        tvVisitor.setOnClickListener {
            // Marks the session as a visitor, then clears the task so Back cannot return to login.
            UseCaseImpl().setVisitor()
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        ivLoginWithGoogle.setOnClickListener {
            signInWithGoogle()
        }
    }

    private fun resendCode() {
        // Sends the same country code, phone and app signatures as the first step; the countdown
        // restarts only when the call succeeds.
        ParaNormalProcess.loadingProcessActivity(
            context = this,
            useCase = {
                return@loadingProcessActivity UseCaseImpl().resendCode(
                    countryCode, currentPhone, AppSignatureHelper(applicationContext).signatures
                )
            },
            onSuccess = {
                startTimer()
            }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun startTimer() {
        visible(viewTimer)
        gone(viewResendCode)
        counterTimer?.cancel()
        // 60000 ms in 1000 ms ticks. With 42300 ms left, integer division gives 42, shown followed
        // by the localized word for second.
        counterTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvTimer.text = (millisUntilFinished / 1000).toString() + " " + getString(R.string.second)
            }

            // Once the countdown ends, the resend option replaces the timer view.
            override fun onFinish() {
                visible(viewResendCode)
                gone(viewTimer)
            }
        }.start()
    }

    private fun checkPhoneForFirstStep() {
        // Invalid input returns early and leaves currentPhone unchanged.
        if (!ValidationLayer.validatePhone(etPhone))
            return

        // Stored before the call so the success handler and every later step use this same number.
        currentPhone = etPhone.value()
        ParaNormalProcess.loadingProcessActivity(
            context = this,
            useCase = {
                return@loadingProcessActivity UseCaseImpl().checkPhone(
                    countryCode, currentPhone, AppSignatureHelper(applicationContext).signatures
                )
            },
            onSuccess = {
                tvCurrentPhone.text = "$countryCode $currentPhone"
                gone(viewWelcome)
                gone(viewInfo)
                visible(viewConfirm)
            }
        )
    }

    /**
     * Checks run in field order and stop at the first empty field.
     */
    private fun validateCode(): Boolean {
        if (!ValidationLayer.validateEmpty(etN1)) return false
        if (!ValidationLayer.validateEmpty(etN2)) return false
        if (!ValidationLayer.validateEmpty(etN3)) return false
        if (!ValidationLayer.validateEmpty(etN4)) return false
        return true
    }

    private fun checkCodeForSecondStep() {
        if (!validateCode())
            return

        // Digits are joined in field order; fields holding 1, 2, 3 and 4 give the code "1234".
        val code = etN1.value() + etN2.value() + etN3.value() + etN4.value()
        ParaNormalProcess.loadingProcessActivity(
            context = this,
            useCase = {
                return@loadingProcessActivity UseCaseImpl().confirmPhone(
                    countryCode, currentPhone, code
                )
            },
            onSuccess = {
                counterTimer?.cancel()
                if (it == null) {
                    // A null confirmPhone result means the number has no account yet, so the name
                    // and terms form is shown; any other result sends the user to the splash
                    // screen with a cleared task.
                    tvConfirmedPhone.text = "$countryCode $currentPhone"
                    gone(viewConfirm)
                    visible(viewInfo)
                    gone(viewWelcome)
                } else {
                    val intent = Intent(this, SplashActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        )
    }

    /**
     * Only the terms check raises a toast here; the empty-name message comes from ValidationLayer.
     */
    private fun validateRegister(): Boolean {
        if (!ValidationLayer.validateEmpty(tieName)) return false
        if (!cbTerms.isChecked) {
            toasting(this, R.string.must_accept_terms)
            return false
        }
        return true
    }

    private fun completeRegister() {
        if (!validateRegister())
            return

        // For a plain phone sign-up providerType and socialId are null; after Google sign-in they
        // carry "google" and the account id.
        ParaNormalProcess.loadingProcessActivity(
            context = this,
            useCase = {
                return@loadingProcessActivity UseCaseImpl().register(
                    countryCode, currentPhone, tieName.value(), providerType, socialId
                )
            },
            onSuccess = {
                //close any thing
                val intent = Intent(this, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        )
    }

    //Start Login With Google
    private fun setUpLoginWithGoogle() {
        // Only the account id and display name are read later.
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun signInWithGoogle() {
        val signInIntent = mGoogleSignInClient.signInIntent
        // Request code 102 is matched in onActivityResult to route the result back to
        // handleSignInResult.
        startActivityForResult(signInIntent, 102)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            // Any sign-in failure, including a cancel, surfaces only when getResult is called on
            // this task.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult with ApiException rethrows that exception, so it is caught below rather
            // than returned as a null account.
            val account = completedTask.getResult(
                ApiException::class.java
            )

            if (account != null) {
                socialId = account.id
                providerType = "google"
                val userName = account.displayName
                // The name field is prefilled so that, if the server has no account, the
                // registration form already holds the Google name.
                tieName.setText(userName)

                Timber.e("Google Id Account ==>" + socialId)
                askServerToLoginWithGoogle(socialId, userName)

                // Signing out of the Google client right after the server request starts makes the
                // next tap ask for an account again instead of reusing this one.
                mGoogleSignInClient.signOut()
            }
        } catch (e: ApiException) {
            toasting(this, "حدث خطأ فى تسجيل الدخول بجوجل")
            e.printStackTrace()
        }
    }

    /**
     * A non-null result means an account exists, so the app restarts at the splash screen. A null
     * result shows a dialog whose callback hides the social login views, leaving the phone flow to
     * finish registration with the stored socialId.
     */
    private fun askServerToLoginWithGoogle(userId: String?, userName: String?) {
        ParaNormalProcess.loadingProcessActivity(
            context = this,
            useCase = {
                return@loadingProcessActivity UseCaseImpl().loginWithProviders(
                    userId, "google"
                )
            },
            onSuccess = {
                if (it != null) {
                    val intent = Intent(this, SplashActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                } else {
                    AppDialogs.showInfoDialog(
                        context = this,
                        title = getString(R.string.account_joined),
                        description = getString(R.string.account_joined_info),
                        drawable = R.drawable.ic_done_state,
                        callback = {
                            invisible(viewOr)
                            gone(tvLoginSocialMsg)
                            gone(viewLoginWithSocial)
                        }
                    ).show()
                }
            }
        )
    }

    /**
     * Uses the first four characters of the code, one per field, then clicks the confirm button so
     * checkCodeForSecondStep validates and submits them.
     */
    override fun onOTPReceived(otp: String) {
        Timber.e("onOTPReceived ---> $otp")
        etN1.setText(otp[0].toString())
        etN2.setText(otp[1].toString())
        etN3.setText(otp[2].toString())
        etN4.setText(otp[3].toString())
        btnOkInActivation.performClick()
    }

    override fun onOTPTimeOut() {
    }

    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(cause: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    private fun startSMSListener() {
        // Both listeners are empty; a received SMS reaches this activity only through the
        // registered broadcast receiver.
        val task = SmsRetriever.getClient(this).startSmsRetriever()
        task.addOnSuccessListener(OnSuccessListener<Void?> {
        })
        task.addOnFailureListener(OnFailureListener {
        })
    }

}
