/*
 * Hosts the home screen's bottom-navigation tabs and, on first display, an optional banner dialog
 * built from an unread-message model passed in the launching intent. onCreate reads that model,
 * shows the banner, styles the window and then wires the NavHostFragment's controller to the
 * bottom bar. Tab taps go through a custom listener that gates the orders tab on a stored user
 * token and routes every other tab through startNavigation, which skips navigating to the screen
 * already shown. Each onResume starts a silent background call for unread messages and banner data
 * whose result is not used here.
 */
package com.fenleren.anjizha.feature.home

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.dialogs.AppDialogs
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.core.extentions.showLoginSnackBar
import com.fenleren.anjizha.core.utilities.IntentsForActions
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.UnreadMessageModel
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {

    // Null when the launching intent carries no "unreadMessage" parcelable, in which case no
    // banner is shown.
    private var unreadMessagesModel: UnreadMessageModel?= null
    override fun layoutResource(): Int {
        return R.layout.activity_home
    }

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be read before showBanner, which only acts on a non-null model.
        unreadMessagesModel = intent.getParcelableExtra("unreadMessage")
        showBanner()
        setWhiteActivity(this)
        setUpNavigation()
    }

    override fun onResume() {
        super.onResume()
        // The success callback is empty, so the fetched data does not reach this activity's state.
        ParaNormalProcess.silentProcessActivity(this, { UseCaseImpl().getUnreadMessageAndBanner() }, {
            //nothing
        })
    }

    private fun showBanner() {
        unreadMessagesModel?.let {
            AppDialogs.showBannerDialog(this, it.adsImage){
                // Only the "external_link" type opens a web page on tap; any other type just shows
                // the image.
                if (it.adsLinkType == "external_link"){
                    IntentsForActions.openWebSite(this, it.adsLink)
                }
            }
        }
    }

    private fun setUpNavigation(){
        // The layout must hold a NavHostFragment with id nav_host_fragment, or the host!! below
        // throws.
        val host: NavHostFragment? = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        val navView: BottomNavigationView = findViewById(R.id.bnvHome)
        val navController = host!!.navController
        NavigationUI.setupWithNavController(navView, navController)
        this.navController = findNavController(R.id.nav_host_fragment)
        this.navController.setGraph(R.navigation.nav_home)

        // Setting this listener after setupWithNavController makes it, not the NavigationUI
        // default, decide what each tap does.
        findViewById<BottomNavigationView>(R.id.bnvHome).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_news -> {
                    startNavigation(R.id.navigation_news)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_home -> {
                    startNavigation(R.id.navigation_home)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_orders -> {
                    // orders are only reachable for a logged-in user
                    if (UseCaseImpl().getUserToken().isEmpty()) {
                        showLoginSnackBar(bnvHome)
                        // Returning false keeps the orders item from showing as selected.
                        return@setOnNavigationItemSelectedListener false
                    }else{
                        startNavigation(R.id.navigation_orders)
                        return@setOnNavigationItemSelectedListener true
                    }
                }
                R.id.navigation_employee -> {
                    startNavigation(R.id.navigation_employee)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_more -> {
                    startNavigation(R.id.navigation_more)
                    return@setOnNavigationItemSelectedListener true
                }
            }
            // Ids not matched above are still marked selected, although no navigation happens for
            // them.
            true
        }
    }


    // Guards against pushing a second copy of the current destination when its tab is tapped
    // again; with no current destination it always navigates.
    private fun startNavigation(fragmentId: Int) {
        if (navController.currentDestination != null) {
            if (navController.currentDestination!!.id == fragmentId) {
                return
            }
        }
        navController.navigate(fragmentId)
    }

}
