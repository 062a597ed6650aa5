/*
 * Screen that shows either app information or terms and conditions, chosen by the "targetType"
 * intent extra. The extra picks both the toolbar title and which text is loaded into tvInfo as
 * HTML. Each mode also loads social account links into socialAccountModel. The three social icons
 * read that field on every tap, so taps before it is set do nothing. Both load paths go through
 * ParaNormalProcess with a loader lambda and a result handler.
 */
package com.fenleren.anjizha.feature.aboutApp

import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.utilities.IntentsForActions
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.SocialAccountModel

class AboutAppActivity : BaseActivity() {
    private var socialAccountModel: SocialAccountModel? = null
    /**
     * Defaults to 1 (about-app mode) when the extra is missing.
     */
    private var targetType: Int = 1

    override
    fun layoutResource() = R.layout.activity_about_app

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 1 shows the about-app info, anything else shows the terms and conditions
        targetType = intent.getIntExtra("targetType", 1)

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)


        if (targetType == 1)
            setToolbar(this, getString(R.string.about_app))
        else
            setToolbar(this, getString(R.string.terms_condition))

        if (targetType == 1)
            launching()
        else
            launchingForTerms()

        clickers()
    }

    /**
     * Listeners are attached at once, but each checks socialAccountModel so a tap before the
     * accounts arrive is ignored.
     */
    private fun clickers() {


        this.findViewById<ImageView>(R.id.ivSocialTwitter).setOnClickListener {
            if (socialAccountModel != null) {
                IntentsForActions.twitter(this, socialAccountModel!!.twitter)
            }

        }

        this.findViewById<ImageView>(R.id.ivSocialInsta).setOnClickListener {
            if (socialAccountModel != null) {
                IntentsForActions.instgram(this, socialAccountModel!!.instagram)
            }
        }

        this.findViewById<ImageView>(R.id.ivSocialFace).setOnClickListener {
            if (socialAccountModel != null) {
                IntentsForActions.facebook(this, socialAccountModel!!.facebook)
            }
        }
    }

    /**
     * Fills tvInfo with the about-app text and, separately, stores the social accounts for the
     * icon listeners.
     */
    private fun launching() {

        ParaNormalProcess.viewProcessActivity(this,
                {
                    UseCaseImpl().aboutAppInfo()
                },
                { s ->
                    this.findViewById<TextView>(R.id.tvInfo).text = Html.fromHtml(s)
                })

        ParaNormalProcess.silentProcessActivity(this,
                {
                    UseCaseImpl().getSocialAccounts()
                },
                {
                    socialAccountModel = it
                })
    }


    /**
     * Same as launching, except tvInfo gets the terms and conditions text.
     */
    private fun launchingForTerms() {

        ParaNormalProcess.viewProcessActivity(this,
                {
                    UseCaseImpl().getTermsAndConditions()
                },
                { s ->
                    this.findViewById<TextView>(R.id.tvInfo).text = Html.fromHtml(s)
                })

        ParaNormalProcess.silentProcessActivity(this,
                {
                    UseCaseImpl().getSocialAccounts()
                },
                {
                    socialAccountModel = it
                })
    }
}
