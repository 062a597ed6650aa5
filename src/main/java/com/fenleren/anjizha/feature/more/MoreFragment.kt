/*
 * Backs a settings-style screen: it shows the current language and the unread chat count, shows or
 * hides cards by login state, and sends taps to other activities, the system notification
 * settings, a share sheet or a logout flow. onViewCreated fills labels from cached data and wires
 * every listener once. onResume syncs the notification switch with the system setting and hands
 * ParaNormalProcess an unread-message-and-banner fetch, with initUnreadMessage as the follow-up
 * lambda. Both a language change and logout restart at SplashActivity in a cleared task, so the
 * whole UI is rebuilt. Each use case call builds a new UseCaseImpl.
 */
package com.fenleren.anjizha.feature.more

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.NotificationManagerCompat

import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseFragment
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.invisible
import com.fenleren.anjizha.core.extentions.showLoginSnackBar
import com.fenleren.anjizha.core.extentions.startActivity
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.anjizha.dialogSingle.OnSingleDialogSelected
import com.fenleren.anjizha.dialogSingle.SingleChoiceDialog
import com.fenleren.anjizha.feature.aboutApp.AboutAppActivity
import com.fenleren.anjizha.feature.changePhone.ChangePhoneActivity
import com.fenleren.anjizha.feature.complain.ComplainActivity
import com.fenleren.anjizha.feature.contactUs.ContactUsActivity
import com.fenleren.anjizha.feature.login.LoginActivity
import com.fenleren.anjizha.feature.messages.MessagesActivity
import com.fenleren.anjizha.feature.notifications.NotificationActivity
import com.fenleren.anjizha.feature.refund.RefundActivity
import com.fenleren.anjizha.feature.splash.SplashActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.KeyValueModel

import kotlinx.coroutines.launch

class MoreFragment : BaseFragment() {

    override fun layoutRes(): Int = R.layout.fragment_more

    /**
     * The badge is filled from the cache first, so a count shows before onResume's refresh runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUnreadMessage()

        setupLanguage()

        clickers()

    }
    override fun onResume() {
        super.onResume()

        // This is read again on every resume, so returning from the system settings opened by
        // viewNotifications updates the switch.
        val areNotificationsEnabled: Boolean = NotificationManagerCompat.from(requireActivity())
            .areNotificationsEnabled()
        requireView().findViewById<Switch>(R.id.swNotifications).isChecked = areNotificationsEnabled
        // The first lambda fetches unread messages and banner data; the second re-runs
        // initUnreadMessage to redraw the badge from the cache.
        ParaNormalProcess.silentProcessFragment(this,
            {
                UseCaseImpl().getUnreadMessageAndBanner()
            },
            {
                initUnreadMessage()
            })

    }

    /**
     * Besides the language row, this also wires the notifications row.
     */
    private fun setupLanguage() {
        requireView().findViewById<LinearLayout>(R.id.viewNotifications).setOnClickListener {
            val intent = Intent()
            // On API 26 and up, the public package extra is used. On API 21 to 25, the same action
            // carries the "app_package" and "app_uid" extras. Older versions fall back to the app
            // details page, addressed by a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", requireActivity().packageName)
                intent.putExtra("app_uid", requireActivity().applicationInfo.uid)
            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data =
                    Uri.parse("package:" + requireActivity().packageName)
            }
            startActivity(intent)
        }


        // Keys are the language codes that getSelectedLanguage returns and changeLanguage stores;
        // values are the localized labels shown in the dialog.
        val dataList = ArrayList<KeyValueModel>()
        dataList.add(KeyValueModel("ar", getString(R.string.arabic)))
        dataList.add(KeyValueModel("en", getString(R.string.english)))
        // A code other than "ar" or "en" leaves tvLanguage with its layout text.
        when (UseCaseImpl().getSelectedLanguage()) {
            "ar" -> {
                requireView().findViewById<TextView>(R.id.tvLanguage).text =
                    getString(R.string.arabic)
            }
            "en" -> {
                requireView().findViewById<TextView>(R.id.tvLanguage).text =
                    getString(R.string.english)
            }
        }


        requireView().findViewById<LinearLayout>(R.id.viewChangeLanguage).setOnClickListener {
            // The picked item's key, not its label, goes to changeLanguage.
            SingleChoiceDialog(
                requireActivity(),
                getString(R.string.select_language),
                dataList,
                object : OnSingleDialogSelected<KeyValueModel> {
                    override fun onSelected(value: KeyValueModel) {
                        changeLanguage(value.key)
                    }
                })


        }
    }

    /**
     * Picking the current language only shows a toast. Example: if "ar" is stored and "en" is
     * picked, "en" is saved and the app restarts; if "ar" is picked, only the toast shows.
     */
    fun changeLanguage(language: String) {
        if (UseCaseImpl().getSelectedLanguage() != language) {
            UseCaseImpl().changeLanguage(language)

            // CLEAR_TASK together with NEW_TASK drops the whole back stack, so every screen is
            // recreated under the new language.
            val intent = Intent(requireActivity(), SplashActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            requireActivity().startActivity(intent)
        } else
            requireActivity().toasting(R.string.you_selected_current_language)
    }

    /**
     * A null cache leaves the badge as it is. A count of 0 makes it invisible, so it keeps its
     * layout space. A count of 3 shows "3" and makes it visible.
     */
    private fun initUnreadMessage() {
        UseCaseImpl().getCachedUnreadMessage()?.let {
            if (it.unreadChatsCount != 0) {
                requireView().findViewById<TextView>(R.id.tvUnreadMessage)?.text =
                    it.unreadChatsCount.toString()
                requireView().findViewById<TextView>(R.id.tvUnreadMessage)?.visible()
            } else
                requireView().findViewById<TextView>(R.id.tvUnreadMessage)?.invisible()
        }
    }

    private fun clickers() {
        // An empty token means a visitor: the visitor card shows and the account card is set to
        // gone.
        if (UseCaseImpl().getUserToken().isEmpty()) {
            requireView().findViewById<CardView>(R.id.viewMyAccount)?.gone()
            requireView().findViewById<CardView>(R.id.viewVisitorAccount)?.visible()
        } else {
            requireView().findViewById<CardView>(R.id.viewMyAccount)?.visible()
            requireView().findViewById<CardView>(R.id.viewVisitorAccount)?.gone()
        }


        requireView().findViewById<ImageView>(R.id.ivNotification).setOnClickListener {
            val view = requireView().findViewById<ImageView>(R.id.ivNotification)
            // The token is checked again on each click, not taken from when the listener was set.
            if (UseCaseImpl().getUserToken().isNotEmpty())
                requireActivity().startActivity<NotificationActivity>()
            else
                view.showLoginSnackBar()

        }

        requireView().findViewById<FrameLayout>(R.id.viewMessages).setOnClickListener {
            // The login snackbar is anchored to the notification icon, not to the tapped messages
            // row.
            val view = requireView().findViewById<ImageView>(R.id.ivNotification)
            if (UseCaseImpl().getUserToken().isNotEmpty())
                requireActivity().startActivity<MessagesActivity>()
            else
                view.showLoginSnackBar()
        }

        // Refund, complaint and support open without a token check, unlike notifications and
        // messages.
        requireView().findViewById<LinearLayout>(R.id.viewRefund)?.setOnClickListener {
            requireActivity().startActivity<RefundActivity>()

        }
        requireView().findViewById<LinearLayout>(R.id.viewComplain)?.setOnClickListener {
            requireActivity().startActivity<ComplainActivity>()

        }
        requireView().findViewById<LinearLayout>(R.id.viewSupport)?.setOnClickListener {
            requireActivity().startActivity<ContactUsActivity>()

        }

        requireView().findViewById<LinearLayout>(R.id.viewRegAsProvider)?.setOnClickListener {
            requireActivity().startActivity<RegAsProviderActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.viewTechNumbers)?.setOnClickListener {
            requireActivity().startActivity<TechNumbersActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.viewChangePhone)?.setOnClickListener {
            requireActivity().startActivity<ChangePhoneActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.viewLogIn)?.setOnClickListener {
            requireActivity().startActivity<LoginActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.viewAboutApp)?.setOnClickListener {
            // The about screen receives a targetType extra of 1.
            requireActivity().startActivity<AboutAppActivity>(
                "targetType" to 1
            )
        }
        requireView().findViewById<LinearLayout>(R.id.viewShare)?.setOnClickListener {
            // Shares a plain-text message built from the share_app string followed by the store
            // link.
            val share = Intent(Intent.ACTION_SEND)
            share.action = Intent.ACTION_SEND
            share.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.share_app) + "  https://play.google.com/store/apps/details?id=com.fenleren.anjizha"
            )
            share.type = "text/plain"
            startActivity(share)
        }
        // Local user info is cleared first. performLogOut is then launched on scopeIO, and the
        // restart goes ahead without waiting for it to finish.
        requireView().findViewById<LinearLayout>(R.id.viewLogOut).setOnClickListener {
            UseCaseImpl().clearUserInfo()
            scopeIO.launch {
                UseCaseImpl().performLogOut()
            }
            // The same cleared-task restart as a language change, so no screen keeps the old
            // session's state.
            val intent = Intent(requireActivity(), SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            requireActivity().startActivity(intent)
        }

    }

}
