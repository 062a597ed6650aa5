/*
 * Collects a bank-transfer confirmation form (payer name, bank name, account number, a receipt
 * image and an agreement checkbox) and submits it together with the order and bank ids taken from
 * the launching Intent. Tapping the receipt field first requests READ_EXTERNAL_STORAGE, and only a
 * granted request opens the image picker. The picked content is copied into a File kept in
 * receiptFile, and its name is shown in the field. The send button runs validateRequest, and only
 * when that passes does sendingRequest call the bankTransfer use case through
 * ParaNormalProcess.loadingProcessActivity, whose trailing block calls onBackPressed.
 */
package com.fenleren.anjizha.feature.bankTransfer

import android.Manifest
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.utilities.FilePaths
import com.fenleren.anjizha.core.utilities.ValidationLayer
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import java.io.File

class BankTransferActivity : BaseActivity() {

    /**
     * Both ids are replaced in onCreate from Intent extras, so a missing extra becomes -1 and is
     * passed unchanged to bankTransfer.
     */
    private var orderId = 1
    private var bankId = -1
    /**
     * Stays null until a pick is copied successfully; validation checks the field's text, not this
     * value.
     */
    private var receiptFile: File? = null

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity starts; a cancelled pick delivers null and leaves the current state
     * unchanged.
     */
    private val receiptImageResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) { res ->
            if (res == null) return@registerForActivityResult
            // When copyFileToPath yields null, both the previously chosen file and the field text
            // are kept.
            FilePaths.copyFileToPath(this, res ?: return@registerForActivityResult)?.let {
                receiptFile = it
                // Putting the file name into the field is what lets the tilProfilePic empty check
                // pass.
                findViewById<TextInputEditText>(R.id.tieProfilePic).setText(it.name)
            }
        }

    private val permissionForReceiptImage =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // A denied permission does nothing and shows no message.
            if (it) receiptImageResult.launch("image/*")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        setToolbar(this, getString(R.string.confirm_bank))
        orderId = intent.getIntExtra("orderId", -1)
        bankId = intent.getIntExtra("bankId", -1)
        clickers()
    }

    private fun clickers() {
        findViewById<Button>(R.id.btnSendRequest).setOnClickListener {
            if (validateRequest())
                sendingRequest()
        }

        findViewById<TextInputEditText>(R.id.tieProfilePic).setOnClickListener {
            permissionForReceiptImage.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun sendingRequest() {
        // Field values are read only when the lambda passed here runs.
        ParaNormalProcess.loadingProcessActivity(this, {
            UseCaseImpl().bankTransfer(
                orderId,
                bankId,
                findViewById<TextInputEditText>(R.id.tieEmpName).value(),
                findViewById<TextInputEditText>(R.id.tieBankName).value(),
                receiptFile,
                findViewById<TextInputEditText>(R.id.tieAccountNumber).value(),
            )
        }) {
            onBackPressed()
        }
    }


    /**
     * Runs every check instead of stopping at the first failure, so every empty field shows its
     * error. Each failure calls requestFocus, so the last failing field keeps focus; for example,
     * with name and account number both empty, focus ends on the account number field.
     */
    private fun validateRequest(): Boolean {
        var isOk = true

        if (!ValidationLayer.validateEmpty(
                findViewById(R.id.tilEmpName),
                findViewById(R.id.tieEmpName)
            )
        ) {
            isOk = false
            findViewById<TextInputEditText>(R.id.tieEmpName).requestFocus()
        }

        if (!ValidationLayer.validateEmpty(
                findViewById(R.id.tilProfilePic),
                findViewById(R.id.tieProfilePic)
            )
        ) {
            isOk = false
            findViewById<TextInputEditText>(R.id.tieProfilePic).requestFocus()
        }


        if (!ValidationLayer.validateEmpty(
                findViewById(R.id.tilBankName),
                findViewById(R.id.tieBankName)
            )
        ) {
            isOk = false
            findViewById<TextInputEditText>(R.id.tieBankName).requestFocus()
        }

        if (!ValidationLayer.validateEmpty(
                findViewById(R.id.tilBankName),
                findViewById(R.id.tieBankName)
            )
        ) {
            isOk = false
            findViewById<TextInputEditText>(R.id.tieBankName).requestFocus()
        }


        if (!ValidationLayer.validateEmpty(
                findViewById(R.id.tilAccountNumber),
                findViewById(R.id.tieAccountNumber)
            )
        ) {
            isOk = false
            findViewById<TextInputEditText>(R.id.tieAccountNumber).requestFocus()
        }

        // The checkbox has no error layout, so its failure is reported with a toast.
        if (!findViewById<CheckBox>(R.id.cbRights).isChecked) {
            isOk = false
            toasting(this, "يحب الموافقة على التعهد")
        }

        return isOk
    }


    override fun layoutResource(): Int = R.layout.activity_bank_transfer
}
