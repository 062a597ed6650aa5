/*
 * Shows the banks available for the order whose id arrives as the "orderId" extra. It loads them
 * with UseCaseImpl().getBanks() through ParaNormalProcess.viewProcessActivity, whose second lambda
 * fills the adapter from the result. Tapping a bank opens BankTransferActivity with the order id
 * and the bank id. The copy action copies that bank's iban.
 */
package com.fenleren.anjizha.feature.banks

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.core.utilities.IntentsForActions
import com.fenleren.anjizha.feature.bankTransfer.BankTransferActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.BanksModel
import kotlinx.android.synthetic.main.activity_banks_list.*

class BanksListActivity : BaseActivity(), BanksAdapter.OnBankClicked {

	private var adapter: BanksAdapter? = null

	// The value -1 stays when the launching intent has no "orderId" extra, and it is then passed
	// on unchanged to BankTransferActivity.
	private var orderId = -1

	init {
		adapter = BanksAdapter(mutableListOf(), this)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		orderId = intent.getIntExtra("orderId", -1)

		setToolbar(getString(R.string.bank_account))
		setWhiteActivity()

		launching()
	}


	private fun launching() {
		ParaNormalProcess.viewProcessActivity(this, {
			UseCaseImpl().getBanks()
		}, {
			// Clearing first keeps the list from holding duplicate entries if this callback runs
			// again.
			adapter?.clearData()
			adapter?.addMoreInList(it)

			rvBanks.layoutManager = LinearLayoutManager(this)
			rvBanks.adapter = adapter
		})
	}

	override fun layoutResource(): Int {
		return R.layout.activity_banks_list
	}

	override fun onBankClicked(model: BanksModel) {
		val pairs = arrayOf<Pair<String, Any?>>(
			"orderId" to orderId,
			"bankId" to model.id
		)
		val intent = Intent(this, BankTransferActivity::class.java)
		// Each extra is put with the overload matching its runtime type
		for (pair in pairs) {
			Log.e("STARTAC", " " + pair.first + "  " + pair.second)
			// A null value, or one of a type not listed here, matches no branch and reaches the
			// throw.
			when (pair.second) {
				is String -> intent.putExtra(pair.first, pair.second as String)
				is Int -> intent.putExtra(pair.first, pair.second as Int)
				is Double -> intent.putExtra(pair.first, pair.second as Double)
				is Boolean -> intent.putExtra(pair.first, pair.second as Boolean)
				is Parcelable -> intent.putExtra(pair.first, pair.second as Parcelable)
				else -> throw IllegalStateException("unDefined Type in Intent")
			}
		}
		startActivity(intent)

		// Finishing takes this list off the back stack, so going back from the transfer screen
		// skips it.
		finish()
	}

	override fun onCopyClicked(model: BanksModel) {
		IntentsForActions.copyText(this, model.iban)
	}


}
