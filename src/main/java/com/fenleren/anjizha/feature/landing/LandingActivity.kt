/*
 * Shows a three-page onboarding pager whose controls change with the selected page, and sends the
 * user to login once they finish. init builds the fixed page list, hands it to the nested adapter
 * and registers a page listener that shows Prev, Next and the indicator on the first two pages and
 * only the Start button on the last. clickers moves the pager one page per tap and, from the last
 * page, calls goToLogin. goToLogin records onboarding as complete and then replaces the whole task
 * with the login screen.
 */
package com.fenleren.anjizha.feature.landing

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.hideStatusBar
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.anjizha.feature.login.LoginActivity
import com.fenleren.domain.useCases.UseCaseImpl
import kotlinx.android.synthetic.main.activity_landing.*

class LandingActivity : BaseActivity() {

    // Each field holds an Android resource id (drawable or string), not the content itself.
    data class LandingModel(
        val image: Int,
        val title: Int,
        val description: Int
    )


    override fun layoutResource(): Int {
        return R.layout.activity_landing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusBar(this)
        init()
        clickers()
    }

    private fun init(){
        // Page order here fixes the positions 0, 1 and 2 that onPageSelected and the click
        // handlers test for.
        val list = arrayListOf<LandingModel>()
        list.add(
            LandingModel(
                R.drawable.ic_landing_1,
                R.string.langing_title_1,
                R.string.landing_body_1
            )
        )
        list.add(
            LandingModel(
                R.drawable.ic_landing_2,
                R.string.langing_title_2,
                R.string.landing_body_2
            )
        )
        list.add(
            LandingModel(
                R.drawable.ic_landing_3,
                R.string.langing_title_3,
                R.string.landing_body_3
            )
        )

        val adapter = SliderLandingAdapter(list)
        vpLanding.adapter = adapter
        // Turning off clipping with 40px side padding lets part of the next and previous pages
        // show beside the current one, spaced 20px apart.
        vpLanding.clipToPadding = false
        vpLanding.setPadding(40, 0, 40, 0)
        vpLanding.pageMargin = 20
        vpLanding.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Going back from the last page to position 0 or 1 has to hide Start again and
                // bring back the arrows and indicator.
                if (position == 0){
                    gone(btnStart)
                    gone(tvPrev)
                    visible(tvNext)
                    visible(pageIndicatorView)
                }
                if (position == 1){
                    gone(btnStart)
                    visible(tvPrev)
                    visible(tvNext)
                    visible(pageIndicatorView)
                }
                // The literal 2 is the last index of the three-item list. Adding or removing a
                // page means changing it here and in clickers.
                if (position == 2){
                    gone(tvPrev)
                    gone(tvNext)
                    gone(pageIndicatorView)
                    visible(btnStart)
                } else
                    findViewById<TextView>(R.id.tvNext).setText(R.string.next)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        vpLanding.setPageTransformer(true,RotateDownTransformer())
    }

    class SliderLandingAdapter(private val list: List<LandingModel>): PagerAdapter() {

        /**
         * The inflated row is added to the container and returned as the page key.
         * isViewFromObject then matches it by identity, and destroyItem removes it by that key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            val view = inflater.inflate(R.layout.row_landing_slider, container, false)

            val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            val tvBody = view.findViewById<TextView>(R.id.tvBody)

            val data = list[position]

            ivIcon.setImageResource(data.image)
            tvTitle.setText(data.title)
            tvBody.setText(data.description)

            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun getCount(): Int = list.size

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as ViewGroup);
        }

        /**
         * Each page takes the pager's full width (inside its padding).
         */
        override fun getPageWidth(position: Int): Float {
            return 1f
        }
    }

    private fun clickers(){
        tvNext.setOnClickListener {
            // On the last page, Next finishes onboarding instead of moving forward. For example,
            // from item 1 it goes to 2, and from 2 it calls goToLogin.
            if (vpLanding.currentItem != 2)
                vpLanding.setCurrentItem(vpLanding.currentItem + 1,true)
            else{
                goToLogin()
            }
        }
        tvPrev.setOnClickListener {
            // Prev does nothing on the first page, so the index never goes below 0.
            if (vpLanding.currentItem != 0)
                vpLanding.setCurrentItem(vpLanding.currentItem - 1,true)
        }
        btnStart.setOnClickListener {
            goToLogin()
        }
    }

    private fun goToLogin(){
        // Completion is stored before leaving, so it is recorded before this activity is cleared.
        UseCaseImpl().completeOnBoarding()
        val intent = Intent(
            this@LandingActivity,
            LoginActivity::class.java
        )
        // CLEAR_TASK with NEW_TASK removes this activity and everything else in the task, so Back
        // from login cannot return to onboarding.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
