/*
 * Collects a service-provider registration form. Each of three pickers first asks for the
 * storage-read permission, then opens the system content picker, copies the chosen file into a
 * local File field and shows its name in the matching text box. When send is tapped,
 * validateRequest checks the form and the rights checkbox, and sendingRequest runs only if every
 * check passes. sendingRequest passes the typed values and the three files to
 * UseCaseImpl().regAsProvider through ParaNormalProcess.loadingProcessActivity.
 */
package com.fenleren.anjizha.feature.more

import android.Manifest
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.utilities.FilePaths
import com.fenleren.anjizha.core.utilities.ValidationLayer
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import kotlinx.android.synthetic.main.activity_reg_as_provider.*
import java.io.File

class RegAsProviderActivity : BaseActivity() {


    // Get File

    // PROFILE PIC FILE
    private var profileFile: File? = null
    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires; a null uri (picker cancelled) or a null copy result leaves
     * the earlier profileFile and text unchanged.
     */
    private val profilePictureResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let {
                FilePaths.copyFileToPath(this, it)?.let { pathFile ->
                    profileFile = pathFile
                    // The text box shows the copied file's name, and validateRequest checks this
                    // text box for the profile picture.
                    tieProfilePic.setText(pathFile.name)
                }
            }
        }
    /**
     * First step of the profile-picture pick: if the permission is denied, nothing happens and no
     * picker opens.
     */
    private val permissionForProfilePicture =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                profilePictureResult.launch("image/*")
            }
        }

    /// NATIONAL ID
    private var nationalIdFile: File? = null
    /**
     * Same flow as the profile picture, writing to nationalIdFile and tieNationalId.
     */
    private val nationalIdResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let {
                FilePaths.copyFileToPath(this, it)?.let { pathFile ->
                    nationalIdFile = pathFile
                    tieNationalId.setText(pathFile.name)
                }
            }
        }
    private val permissionForNationalId =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                nationalIdResult.launch("image/*")
            }
        }


    // FILE CV

    private var cvFile: File? = null
    /**
     * CV picker; unlike the two image pickers, it filters for PDF documents.
     */
    private val pickFileResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let {
                FilePaths.copyFileToPath(this, it)?.let { pathFile ->
                    cvFile = pathFile
                    tieCv.setText(pathFile.name)
                }
            }
        }
    private val storagePermissionWithPickFile =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                pickFileResult.launch("application/pdf")
            }
        }


    override fun layoutResource(): Int = R.layout.activity_reg_as_provider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        setToolbar(getString(R.string.reg_as_provider))
        clickers()
    }

    /**
     * Each picker field starts a permission request rather than the picker itself, so a pick runs
     * as click, then permission result, then GetContent result, then copy.
     */
    private fun clickers() {
        btnSendRequest.setOnClickListener {
            if (validateRequest()) {
                sendingRequest()
            }
        }
        tieProfilePic.setOnClickListener {
            permissionForProfilePicture.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        tieNationalId.setOnClickListener {
            permissionForNationalId.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        tieCv.setOnClickListener {
            storagePermissionWithPickFile.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * The field values are read when the lambda runs. The trailing block shows the success toast
     * and closes the screen, and loadingProcessActivity decides when it runs.
     */
    private fun sendingRequest() {
        ParaNormalProcess.loadingProcessActivity(this, {
            UseCaseImpl().regAsProvider(
                tieEmpName.value(),
                profileFile,
                nationalIdFile,
                cvFile,
                tieBankName.value(),
                tieAccountNumber.value(),
                tieEmail.value(),
                tiePhone.value(),
                tieIPan.value(),
                tiePassword.value(),
                tieRePassword.value()
            )
        }) {
            toasting(R.string.success_request)
            onBackPressed()
        }
    }

    /**
     * Every check runs even after a failure, so all invalid fields show their errors. Each failure
     * calls requestFocus, so focus ends on the last failing field in this order; for example, a
     * bad email plus a short password leaves focus on the password.
     */
    private fun validateRequest(): Boolean {
        var validate = true
        if (!ValidationLayer.validateEmpty(tilEmpName, tieEmpName)) {
            tieEmpName.requestFocus()
            validate = false
        }
        if (!ValidationLayer.validateEmail(tilEmail, tieEmail)) {
            tieEmail.requestFocus()
            validate = false
        }
        if (!ValidationLayer.validatePhone(tilPhone, tiePhone)) {
            tiePhone.requestFocus()
            validate = false
        }
        // Checks the text box that the picker callback fills, so the image counts as present once
        // its file name is shown.
        if (!ValidationLayer.validateEmpty(tilProfilePic, tieProfilePic)) {
            tieProfilePic.requestFocus()
            validate = false
        }
        if (!ValidationLayer.validateEmpty(tilBankName, tieBankName)) {
            tieBankName.requestFocus()
            validate = false
        }
        if (!ValidationLayer.validateEmpty(tilIPan, tieIPan)) {
            tieIPan.requestFocus()
            validate = false
        }
        if (!ValidationLayer.validateEmpty(tilNationalId, tieNationalId)) {
            tieNationalId.requestFocus()
            validate = false
        }
        if (!ValidationLayer.validateEmpty(tilAccountNumber, tieAccountNumber)) {
            tieAccountNumber.requestFocus()
            validate = false
        }
        if (!ValidationLayer.validateLength(tilPassword, tiePassword)) {
            tiePassword.requestFocus()
            validate = false
        }
        // Takes the repeat field, the password field and the repeat layout, in a different
        // argument order from the other checks.
        if (!ValidationLayer.validateMatch(tieRePassword, tiePassword, tilRePassword)) {
            tieRePassword.requestFocus()
            validate = false
        }
        // The checkbox has no layout to mark, so this failure is reported with a toast.
        if (cbRights.isChecked.not()) {
            toasting("يحب الموافقة على التعهد")
            validate = false
        }
        return validate

    }

}
