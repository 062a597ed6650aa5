/*
 * Shows one news item full-screen and lets a signed-in user go on to request a service for it.
 * onCreate reads either a passed NewsModel or a request id from the intent, and setUpView then
 * chooses the source: a passed model is drawn at once, while an id starts a load through
 * ParaNormalProcess whose result is drawn the same way. Both paths fill the same image, title,
 * category and description views and wire the request button.
 */
package com.fenleren.anjizha.feature.news.details

import android.os.Bundle
import android.text.Html
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.hideStatusBar
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.anjizha.core.extentions.showLoginSnackBar
import com.fenleren.anjizha.core.extentions.startActivity
import com.fenleren.anjizha.feature.subCategory.ServiceTermsActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.NewsModel
import kotlinx.android.synthetic.main.activity_news_details.*

class NewsDetailsActivity : BaseActivity() {
    private var model: NewsModel? = null
    // -1 marks that no request id was passed and matches the default read in onCreate, so a real id
    // of -1 would be treated as missing.
    private var newsId: Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are read before setUpView, which depends on them; a missing model stays
        // null.
        model = intent.getParcelableExtra("relatedModel")
        newsId = intent.getIntExtra("requestId", -1)
        hideStatusBar()
        setUpView()
    }

    override fun layoutResource() = R.layout.activity_news_details
    private fun setUpView() {
        // The close button is wired on every path, even when nothing gets rendered.
        ivClose.setOnClickListener {
            onBackPressed()
        }

        // Without a request id the passed model is shown, otherwise the news is loaded by id
        if (newsId == -1) {
            model?.let {
                ivPhoto.loadServerImage(it.image)
                tvTitle.text = it.name
                tvCategory.text = it.categoryName
                // Html.fromHtml parses the markup and toString drops the styling, so the view
                // shows only plain text.
                tvDesc.text = Html.fromHtml(it.description).toString()
                btnAskForService.setOnClickListener { v ->
                    val token = UseCaseImpl().getUserToken()
                    if (token.isNotEmpty())
                        // Only a non-empty token opens ServiceTermsActivity with the item's id as
                        // targetId; otherwise a login prompt is shown on the clicked view.
                        startActivity<ServiceTermsActivity>(
                            "isService" to true,
                            "serviceType" to "news",
                            "targetId" to it.id,
                            "serviceTerms" to "it.conditions"
                        )
                    else
                        v.showLoginSnackBar()
                }
            }
        } else {
            ParaNormalProcess.viewProcessActivity(
                this,
                {
                    // The first lambda fetches the details by newsId; the second receives the
                    // result and renders nothing when it is null.
                    UseCaseImpl().getNewsDetails(newsId)
                }, {
                    it?.let {
                        ivPhoto.loadServerImage(it.image)
                        tvTitle.text = it.name
                        tvCategory.text = it.categoryName
                        tvDesc.text = Html.fromHtml(it.description).toString()
                        btnAskForService.setOnClickListener { v ->
                            val token = UseCaseImpl().getUserToken()
                            if (token.isNotEmpty())
                                startActivity<ServiceTermsActivity>(
                                    "isService" to true,
                                    "serviceType" to "news",
                                    "targetId" to it.id,
                                    "serviceTerms" to "it.conditions"
                                )
                            else
                                v.showLoginSnackBar()
                        }
                    }
                }
            )

        }
    }


}
