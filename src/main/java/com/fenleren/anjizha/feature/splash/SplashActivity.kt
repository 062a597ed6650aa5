/*
 * Splash screen that decides where the app goes at launch. onCreate first reads the launch extras:
 * notification type 2 opens the chat for request_id, and type 3 opens news details with
 * notifiable_id. Both build a back stack with TaskStackBuilder and then finish the splash. Any
 * other case falls to normalPath, which reads the stored start route and opens landing, login or
 * home with the task cleared. Home with a saved token first fetches data on scopeIO and passes it
 * as the "unreadMessage" extra. Last, the device is subscribed to exactly one of two language
 * topics.
 */
package com.fenleren.anjizha.feature.splash

import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.google.firebase.messaging.FirebaseMessaging
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.hideStatusBar
import com.fenleren.anjizha.feature.chat.ChatActivity
import com.fenleren.anjizha.feature.home.HomeActivity
import com.fenleren.anjizha.feature.landing.LandingActivity
import com.fenleren.anjizha.feature.login.LoginActivity
import com.fenleren.anjizha.feature.news.details.NewsDetailsActivity
import com.fenleren.domain.core.casesHandler.Results
import com.fenleren.domain.core.ext.isOnline
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.enums.EStartRoute

import java.io.Serializable

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

class SplashActivity : BaseActivity() {
    /**
     * Delay in milliseconds before leaving the splash on the boarding and login routes, and for
     * Home without a token.
     */
    private val delayTime: Long = 1000
    override fun layoutResource(): Int = R.layout.activity_splash


    /**
     * controlTopics runs after detectFromWhere even when that call has already called finish,
     * because finish does not stop the rest of onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusBar()
        detectFromWhere()
        controlTopics()
    }

    private fun controlTopics() {
        // Only the exact value "ar" picks Arabic. Any other value goes to the English branch, so
        // each launch leaves one topic subscribed and the other unsubscribed.
        val selectedLang = UseCaseImpl().getSelectedLanguage()
        if (selectedLang == "ar") {
            FirebaseMessaging.getInstance().subscribeToTopic("users_ar")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("users_en")
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("users_ar")
            FirebaseMessaging.getInstance().subscribeToTopic("users_en")
        }
    }

    // Opens the chat of a fixed request, ignoring the notification extras.
    private fun detectFromWhere(fromNotification: Boolean) {
        TaskStackBuilder.create(applicationContext)
            .addNextIntentWithParentStack(
                Intent(
                    this,
                    ChatActivity::class.java
                ).putExtra("requestId", 2446).putExtra("roomId", -1)
                    .putExtra("isRequestActive", true)
                    .putExtra("isFromNotification", true)
            ).startActivities()
        finish()
    }

    private fun detectFromWhere() {
        val data = intent.extras
        if (data != null) {
            // Each extra is a string parsed to Int. A missing key gives 0, which falls to
            // normalPath, and a non-numeric value throws NumberFormatException. For example, type
            // "2" with request_id "15" opens chat for request 15.
            val type = data.getString("type")?.toInt() ?: 0
            val requestId = data.getString("request_id")?.toInt() ?: 0
            val notifiableId = data.getString("notifiable_id")?.toInt() ?: 0
            when (type) {
                2 -> {
                    // addNextIntentWithParentStack puts ChatActivity's declared parent activities
                    // below it, so Back from the chat lands in the app rather than leaving it.
                    TaskStackBuilder.create(applicationContext)
                        .addNextIntentWithParentStack(
                            Intent(
                                this,
                                ChatActivity::class.java
                            ).putExtra("requestId", requestId).putExtra("roomId", -1)
                                .putExtra("isRequestActive", true)
                                .putExtra("isFromNotification", true)
                        ).startActivities();
                    // finish removes the splash, so it is not left in the back stack behind the
                    // new task.
                    finish()
                }
                3 -> {
                    TaskStackBuilder.create(applicationContext)
                        .addNextIntentWithParentStack(
                            Intent(
                                this,
                                NewsDetailsActivity::class.java
                            ).putExtra("requestId", notifiableId)
                        ).startActivities()
                    finish()
                }
                else -> normalPath()
            }
        } else {
            normalPath()
        }
    }

    private fun normalPath() {
        // The stored route picks one of three delayed or fetched transitions. None of them calls
        // finish, because CLEAR_TASK removes the splash.
        val startRoute = UseCaseImpl().getStartRoute()

        when (startRoute) {
            EStartRoute.BOARDING_ROUTE -> {
                scopeMain.launch {
                    delay(delayTime)
                    Intent(this@SplashActivity, LandingActivity::class.java).also {
                        // CLEAR_TASK with NEW_TASK empties the current task, including this
                        // activity, before the target starts.
                        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(it)
                    }
                }
            }
            EStartRoute.LOGIN_ROUTE -> {
                scopeMain.launch {
                    delay(delayTime)
                    Intent(
                        this@SplashActivity,
                        LoginActivity::class.java
                    ).also {
                        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(it)
                    }
                }
            }
            EStartRoute.HOME_ROUTE -> {
                scopeMain.launch {
                    // getBannerAndGoHome is not a suspend function, so this coroutine only posts
                    // the call. The method starts its own coroutines.
                    getBannerAndGoHome()
                }

            }
        }
    }

    private fun getBannerAndGoHome() {
        // The connectivity check is only logged and does not gate the request below.
        Timber.e("hasNetwork == > ${isOnline()}")
        val userToken = UseCaseImpl().getUserToken()
        // Without a token nothing is fetched, and Home opens after delayTime (1000 ms) with no
        // extra.
        if (userToken.isEmpty()) {
            scopeMain.launch {
                delay(delayTime)
                Intent(this@SplashActivity, HomeActivity::class.java).also {
                    it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(it)
                }
            }
        } else {
            // The fetch runs on scopeIO, and each outcome hops back to scopeMain before touching
            // intents and starting activities.
            scopeIO.launch {

                when (val value = UseCaseImpl().getUnreadMessageAndBanner()) {
                    is Results.Success -> {
                        scopeMain.launch {
                            val intent = Intent(
                                this@SplashActivity,
                                HomeActivity::class.java
                            )
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            // The smart casts pick the matching putExtra overload at compile time.
                            // Int and Boolean come before Serializable because their boxed forms
                            // are also Serializable; for example, 5 uses putExtra(String, Int). A
                            // null value throws inside this main coroutine.
                            when (val data: Any = value.value ?: throw NullPointerException()) {
                                is String -> intent.putExtra("unreadMessage", data)
                                is Int -> intent.putExtra("unreadMessage", data)
                                is Parcelable -> intent.putExtra("unreadMessage", data)
                                is Boolean -> intent.putExtra("unreadMessage", data)
                                is Serializable -> intent.putExtra("unreadMessage", data)
                                else -> throw IllegalStateException("unDefined Type in Intent")
                            }
                            startActivity(intent)
                        }

                    }
                    is Results.Error -> {
                        scopeMain.launch {
                            // On error the wait is 2000 ms, twice delayTime, and then Home opens
                            // without the "unreadMessage" extra.
                            delay(2000)
                            Intent(
                                this@SplashActivity,
                                HomeActivity::class.java
                            ).also {
                                it.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(it)
                            }
                        }

                    }
                }
            }
        }
    }
}
