/*
 * Runs the chat screen for one service request: it loads paged message history through UseCaseImpl
 * into a ChatAdapter, receives live messages and request-status changes through the MySocket
 * callbacks, and sends text, picked images, PDF files, camera shots and voice recordings. Uploads
 * go to the service first, and the returned UploadChatModel is then sent over the socket with its
 * ChatFilesType and duration. The roomId, the employee fields, the paging fields and
 * currentOrderModel are shared by the socket callbacks, the lifecycle methods and the bottom-sheet
 * handler, and each of them can overwrite these values. Views are bound in setUpChatController, so
 * that call must come before setUpRecycler and clickers. The socket is disconnected in onPause and
 * onBackPressed and reconnected in onStart.
 */
package com.fenleren.anjizha.feature.chat

import android.Manifest
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.LayoutDirection
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvavia.appchatinglib.AttachmentOption
import com.garvavia.appchatinglib.AttachmentOptionsListener
import com.garvavia.appchatinglib.AudioRecordView
import com.garvavia.audioplayer.player.AudioSenseiListObserver
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.customViews.modalBottomSheet.ModalBottomSheetDialogFragment
import com.fenleren.anjizha.core.customViews.modalBottomSheet.Option
import com.fenleren.anjizha.core.dialogs.AppDialogs
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.core.extentions.start
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.anjizha.core.utilities.FilePaths
import com.fenleren.anjizha.core.utilities.IntentsForActions
import com.fenleren.anjizha.feature.banks.BanksListActivity
import com.fenleren.anjizha.feature.chatSearch.ChatSearchActivity
import com.fenleren.anjizha.feature.complain.ComplainActivity
import com.fenleren.anjizha.feature.paymentWebView.PaymentWebViewActivity
import com.fenleren.anjizha.feature.successOrder.SuccessOrderActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.core.ext.isOnline
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.enums.ChatFilesType
import com.fenleren.entities.models.ChatModel
import com.fenleren.entities.models.OrderChatModel
import com.fenleren.entities.models.UploadChatModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The screen acts as the listener for socket status and messages, the recording bar, attachment
 * choices, adapter row actions and bottom-sheet choices, so every callback below reaches the same
 * fields.
 */
class ChatActivity : BaseActivity(), MySocket.OnRequestStatusChanged, AudioRecordView.RecordingListener,
    AttachmentOptionsListener, ChatAdapter.OnChatClicked, MySocket.OnNewMsgArrived,
    ModalBottomSheetDialogFragment.Listener {
    /**
     * Non-null only from a successful prepare and start in onRecordingStarted until completion or
     * cancel releases it; onRecordingCompleted returns early when it is null.
     */
    var mediaRecorder: MediaRecorder? = null
    /**
     * Read from the "requestId" extra, defaulting to 0, and used as the key for every history,
     * details, cancel and finish call and for the search screen.
     */
    internal var requestId = 0
    private var isRequestActive: Boolean = false
    /**
     * A value of 0 means no room is known yet, so onPause and onStart skip socket work;
     * startChatObserving only skips -1.
     */
    private var roomId: Int = 0
    private var employeeId: Int = 0
    private var employeeName = ""
    private var employeeImage = ""
    private var employeeRate: Double = 0.0
    private var audioSavePathInDevice: String? = null
    private var myUserToken = ""
    internal lateinit var audioRecordView: AudioRecordView
    /**
     * Recording start time in whole seconds, compared with the end time in onRecordingCompleted.
     */
    private var time: Long = 0
    /**
     * Chooses between the more-options menus with and without the finish entry; it is set from the
     * extra, from request details and from the socket through onIsShowEnd.
     */
    private var isShowEndOrder: Boolean = false
    private var isFromNotification: Boolean = false
    /**
     * Paging state: currentPage is the last page fetched, and isLastPage becomes true when the
     * server's last_page equals it. getMoreItems resets isLoading to false once a page arrives.
     */
    internal var isLoading = false
    internal var isLastPage = false
    internal var currentPage = 1
    /**
     * Built in the field initializer with this activity as the row-click listener, so it already
     * exists when setUpRecycler attaches it.
     */
    internal var adapter = ChatAdapter(mutableListOf(), this)
    /**
     * Cleared when a search starts and set back one second after the search result returns; in
     * this class it only gates a log line in onStart.
     */
    private var shouldReloadLastPage = true

    private lateinit var ivBackChat: ImageView
    private lateinit var ivEmployeeImage: ImageView
    private lateinit var tvEmployeeName: TextView
    internal lateinit var rvChat: RecyclerView
    private lateinit var ivOptionSearch: ImageView
    private lateinit var viewToolContent: View
    private lateinit var viewSearch: View
    private lateinit var etSearch: EditText
    private lateinit var ivCloseSearch: ImageView
    private lateinit var ivOptionMore: ImageView
    /**
     * True when reloadChatInfo finds the request type "employee"; the more-options menus then
     * leave out the change-employee entry.
     */
    private var hideChangeEmp = false

    /**
     * Request code for the record-audio permission request; onRequestPermissionsResult has no
     * branch for it, but any permission result restarts chat observing.
     */
    private val requestPermissionCode = 9301

    override fun layoutResource(): Int {
        return R.layout.activity_chat
    }

    /**
     * setUpChatController binds rvChat and the toolbar views that setUpRecycler and clickers use.
     * The extras are read afterwards, so whenFirstOpenChat sees them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setWhiteActivity()
        setUpChatController()
        setUpRecycler()
        constructObjects()

        // Missing extras fall back to 0, false or an empty string; a roomId of 0 leaves onStart
        // without socket work until a status callback supplies a room.
        requestId = intent.getIntExtra("requestId", 0)
        isRequestActive = intent.getBooleanExtra("isRequestActive", false)
        roomId = intent.getIntExtra("roomId", 0)
        employeeId = intent.getIntExtra("employeeID", 0)
        employeeName = intent.getStringExtra("employeeName") ?: ""
        employeeImage = intent.getStringExtra("employeeImage") ?: ""
        employeeRate = intent.getDoubleExtra("employeeRATE", 0.0)
        isShowEndOrder = intent.getBooleanExtra("isShowEndOrder", false)
        isFromNotification = intent.getBooleanExtra("isFromNotification", false)

        Timber.e(
            " $requestId \n $isRequestActive \n $roomId \n $employeeName \n $employeeImage " +
                    ""
        )

        whenFirstOpenChat()
        clickers()
    }

    /**
     * Launcher registered as a field initializer, so it exists before the activity starts, as the
     * Activity Result API requires. The picked content Uri is copied to a local file by FilePaths;
     * a cancelled pick or a failed copy uploads nothing. The duration is 0 for anything but voice.
     */
    private val pickImageResult = registerForActivityResult(ActivityResultContracts.GetContent()) {
        if (it != null) {
            FilePaths.copyFileToPath(this, it)?.let { file ->
                uploadMediaToService(file, ChatFilesType.IMAGE, 0)
            }
        }
    }
    /**
     * A granted read-storage permission opens the image picker; a refusal ends the flow silently.
     */
    private val storagePermissionWithPickImage =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                pickImageResult.launch("image/*")
            }
        }

    /**
     * The same copy-and-upload path as images, but the picker is launched for "application/pdf"
     * only, and the file is sent as ChatFilesType.FILE.
     */
    private val pickFileResult = registerForActivityResult(ActivityResultContracts.GetContent()) {
        if (it != null) {
            FilePaths.copyFileToPath(this, it)?.let { file ->
                uploadMediaToService(file, ChatFilesType.FILE, 0)
            }
        }
    }

    private val storagePermissionWithPickFile =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                pickFileResult.launch("application/pdf")
            }
        }

    /**
     * Every requested permission must be granted to start chat observing; a single refusal shows a
     * toast and leaves the screen through onBackPressed, which also disconnects the socket.
     */
    private val soundAndStoragePermission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            if (!it.values.contains(false)) {
                startChatObserving("soundAndStoragePermission")
            } else {
                toasting("التصريح مطلوب")
                onBackPressed()
            }
        }

    /**
     * With reverseLayout and stackFromEnd, adapter position 0 sits at the bottom of the list,
     * which is where every scrollToPosition(0) in this class brings the view.
     */
    private fun setUpRecycler() {
        val linearLayoutManager = CustomLinearLayoutManager(this)
        linearLayoutManager.stackFromEnd = true
        linearLayoutManager.reverseLayout = true
        rvChat.addOnScrollListener(
            ChatActivitySetUpRecyclerListener(
                this,
                linearLayoutManager
            )
        )
        rvChat.layoutManager = linearLayoutManager
        rvChat.adapter = adapter
        rvChat.addOnLayoutChangeListener(ChatActivitySetUpRecyclerLayoutListener(this))
    }

    /**
     * Ties the shared audio-player observer to this lifecycle and reads the user token once; that
     * token is passed to every socket call below.
     */
    private fun constructObjects() {
        AudioSenseiListObserver.getInstance().registerLifecycle(lifecycle)
        myUserToken = UseCaseImpl().getUserToken()
    }

    /**
     * Cancels the request behind a loading indicator; on success it shows a toast and leaves
     * through onBackPressed, which also disconnects the room.
     */
    private fun cancelCurrentRequest() {
        ParaNormalProcess.loadingProcessActivity(this@ChatActivity, {
            UseCaseImpl().cancelRequest(requestId)
        }, {
            toasting(R.string.success_request)
            onBackPressed()
        })
    }

    private fun clickers() {
        ivBackChat.setOnClickListener {
            onBackPressed()
        }
        ivOptionMore.setOnClickListener {
            // A payment sheet dismissed without a choice leaves no order behind, so this menu's
            // choice is not taken for a payment.
            currentOrderModel = null
            // Four menus cover the combinations of isShowEndOrder and hideChangeEmp; all of them
            // answer through onModalOptionSelected with currentOrderModel already cleared.
            if (isShowEndOrder) {
                if (hideChangeEmp) {
                    val dialogFragment = ModalBottomSheetDialogFragment.Builder()
                        .add(R.menu.menu_options_more_no_change)
                        .columns(1)
                    dialogFragment.show(supportFragmentManager, "options")
                } else {
                    val dialogFragment = ModalBottomSheetDialogFragment.Builder()
                        .add(R.menu.menu_options_more)
                        .columns(1)
                    dialogFragment.show(supportFragmentManager, "options")
                }
            } else {
                if (hideChangeEmp) {
                    val dialogFragment =
                        ModalBottomSheetDialogFragment.Builder().add(R.menu.menu_options_more_no_show_end_no_change)
                            .columns(1)
                    dialogFragment.show(supportFragmentManager, "options")
                } else {
                    val dialogFragment =
                        ModalBottomSheetDialogFragment.Builder().add(R.menu.menu_options_more_no_show_end)
                            .columns(1)
                    dialogFragment.show(supportFragmentManager, "options")
                }
            }
        }
        // The search bar replaces the toolbar content until it is closed or a search is sent.
        ivOptionSearch.setOnClickListener {
            viewSearch.visible()
            viewToolContent.gone()
        }

        ivCloseSearch.setOnClickListener {
            etSearch.setText("")
            viewSearch.gone()
            viewToolContent.visible()
        }
        // Only the IME search action with non-empty text starts a search; returning false still
        // lets the editor run its default handling.
        etSearch.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (etSearch.value().isNotEmpty()) {
                    val searchText = etSearch.value()
                    shouldReloadLastPage = false
                    val gotoSearchIntent = Intent(this@ChatActivity, ChatSearchActivity::class.java)
                    gotoSearchIntent.putExtra("requestId", requestId)
                    gotoSearchIntent.putExtra("searchQuery", searchText)
                    // Request code 502 comes back in onActivityResult with the page number of the
                    // chosen message.
                    startActivityForResult(gotoSearchIntent, 502)
                    etSearch.setText("")
                    viewSearch.gone()
                    viewToolContent.visible()
                }
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * There are three paths. An inactive request only disables sending. An active request opened
     * from a notification takes its room and employee from fresh request details and starts
     * observing once they arrive. Any other active request uses the extras and leaves observing to
     * onStart, which runs next and starts it when roomId is not 0.
     */
    private fun whenFirstOpenChat() {
        if (isRequestActive) {
            if (isFromNotification) {
                ParaNormalProcess.loadingProcessActivity(this@ChatActivity, {
                    //get Request Details
                    UseCaseImpl().getRequestDetails(requestId)
                }, {
                    it?.let {
                        roomId = it.currentRoomId
                        employeeId = it.employeeId
                        employeeName = it.employeeName
                        employeeImage = it.employeeImage
                        employeeRate = it.employeeRate
                        isShowEndOrder = it.isShowEndOrder

                        changeCurrentEmployeeInformation()
                        loadingChatHistory()
                        startChatObserving("whenFirstOpenChat 2")
                    }
                })
            } else {
                changeCurrentEmployeeInformation()
                loadingChatHistory()
            }
        } else {
            disableSendingMessage()
        }
        // Status observation is registered on every path, so a request that turns active later
        // still reaches onActiveStatus.
        MySocket.observeOnRequestStatus(requestId, this)
    }

    /**
     * Does nothing before audioRecordView is assigned; otherwise the change is posted through
     * scopeMain, because socket callbacks such as onDeActiveStatus call it.
     */
    private fun disableSendingMessage() {
        if (this::audioRecordView.isInitialized) {
            scopeMain.launch {
                audioRecordView.enableChatting(false)
            }
        }
    }

    private fun enableSendingMessage() {
        if (this::audioRecordView.isInitialized) {
            scopeMain.launch {
                audioRecordView.enableChatting(true)
            }
        }
    }

    private fun changeCurrentEmployeeInformation() {
        ivEmployeeImage.loadServerImage(employeeImage)
        tvEmployeeName.text = employeeName
    }

    /**
     * Resets to page 1 and replaces the whole list. For example, a reply with last_page 3 leaves
     * isLastPage false, so scrolling can still ask for page 2.
     */
    private fun loadingChatHistory() {
        currentPage = 1
        ParaNormalProcess.viewProcessActivityWithIgnoreEmptyView(this@ChatActivity, {
            UseCaseImpl().getChatHistory(currentPage, requestId)
        }, {
            adapter.clearData()
            adapter.addMoreInList(it?.data)
            it?.let { page ->
                isLastPage = page.last_page == currentPage
            }
            rvChat.scrollToPosition(0)
        })
    }

    /**
     * The page number is advanced before the request, and a loading footer is shown until the
     * reply arrives. For example, page 2 of a reply whose last_page is 2 sets isLastPage to true.
     * A null reply adds nothing and leaves isLastPage as it was, but the page number stays
     * advanced.
     */
    internal fun getMoreItems() {
        currentPage++
        adapter.addLoadingFooter()
        ParaNormalProcess.silentProcessActivity(this@ChatActivity, {
            UseCaseImpl().getChatHistory(currentPage, requestId)
        }, {
            adapter.removeLoadingFooter()
            adapter.addMoreInList(it?.data)
            it?.let { page ->
                isLastPage = page.last_page == currentPage
            }
            isLoading = false
        })
    }

    /**
     * The caller name is only used in the log line. The socket is authorized for the room before
     * observing it, and a roomId of -1 skips both calls.
     */
    private fun startChatObserving(fromWhere: String) {
        Log.e("ZZZZZZZZZZZZ X", "==> $fromWhere")
        if (roomId != -1) {
            MySocket.authorizeSocket(myUserToken, roomId)
            MySocket.startObserveChat(roomId, this)
        }
    }

    /**
     * A request turning active may bring a new room and employee. Once they are copied, observing
     * restarts on that room, history reloads from page 1 and sending is re-enabled, all on
     * scopeMain.
     */
    override fun onActiveStatus(
        roomId: Int,
        employeeId: Int,
        employeeName: String,
        employeeImage: String,
        employeeRate: Double
    ) {
        scopeMain.launch {
            this@ChatActivity.roomId = roomId
            this@ChatActivity.employeeId = employeeId
            this@ChatActivity.employeeName = employeeName
            this@ChatActivity.employeeImage = employeeImage
            this@ChatActivity.employeeRate = employeeRate
            changeCurrentEmployeeInformation()
            startChatObserving("onActiveStatus")
            loadingChatHistory()
            enableSendingMessage()
        }
    }

    override fun onDeActiveStatus() {
        disableSendingMessage()
    }

    /**
     * The dialog is posted through scopeMain because this callback comes from the socket.
     */
    override fun onCancelStatus() {
        scopeMain.launch {
            showRequestCanceledDialog()
        }
    }

    /**
     * Disconnects the current room before leaving; unlike onPause, this does not skip a roomId of
     * 0.
     */
    override fun onBackPressed() {
        MySocket.disconnect(roomId, myUserToken)
        super.onBackPressed()
    }

    /**
     * AudioRecordView inflates layout_chatting into viewChatController, so the toolbar, list and
     * search views are all looked up inside that container. The layout turns right-to-left when
     * the selected language is "ar", and chatting starts enabled only when the device is online.
     */
    private fun setUpChatController() {
        audioRecordView = AudioRecordView()
        audioRecordView.initView(findViewById<ViewGroup>(R.id.viewChatController))
        val view = audioRecordView.setContainerView(R.layout.layout_chatting)

        ivBackChat = view.findViewById(R.id.ivBackChat)
        ivEmployeeImage = view.findViewById(R.id.ivEmployeeImage)
        tvEmployeeName = view.findViewById(R.id.tvEmployeeName)
        view.layoutDirection = if (UseCaseImpl().getSelectedLanguage() == "ar")
            LayoutDirection.RTL else LayoutDirection.LTR
        rvChat = view.findViewById(R.id.rvChat)
        ivOptionSearch = view.findViewById(R.id.ivOptionSearch)
        viewToolContent = view.findViewById(R.id.viewToolContent)
        ivCloseSearch = view.findViewById(R.id.ivCloseSearch)
        etSearch = view.findViewById(R.id.etSearch)
        viewSearch = view.findViewById(R.id.viewSearch)
        ivOptionMore = view.findViewById(R.id.ivOptionMore)

        audioRecordView.setRecordingListener(this)
        setListener()
        audioRecordView.setAttachmentOptions(AttachmentOption.getDefaultList(), this)
        audioRecordView.removeAttachmentOptionAnimation(false)
        audioRecordView.showEmojiIcon(false)
        audioRecordView.showCameraIcon(true)
        audioRecordView.enableChatting(isOnline())
    }

    private fun setListener() {
        audioRecordView.emojiView.setOnClickListener {
            audioRecordView.hideAttachmentOptionView()
        }
        audioRecordView.cameraView.setOnClickListener {
            audioRecordView.hideAttachmentOptionView()
            // The camera path uses the Activity permission methods, which exist from API 23, so
            // older devices get no camera action here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openCamera()
            }
        }
        audioRecordView.sendView.setOnClickListener {
            // Characters up to and including the space character are trimmed from both ends before
            // the text is sent.
            val msgInput: String = audioRecordView.messageView.text.toString().trim { it <= ' ' }
            sendTextMessage(msgInput)
        }
    }

    /**
     * Without camera permission it asks for camera and storage under code 101, and
     * onRequestPermissionsResult calls back here when nothing was denied. With permission it
     * starts the capture intent under code 200, whose result carries a thumbnail Bitmap under
     * "data". Any exception ends the call without a message.
     */
    private fun openCamera() {
        try {
            if (checkSelfPermission(Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE
                    ), 101
                )
            } else {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePictureIntent, 200)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Chat observing restarts after every permission result, whatever the code; only code 101
     * leads on to the camera.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        startChatObserving("onRequestPermissionsResult")
        Log.e("AANNVVCC", "AAMMVVCC")
        if (requestCode == 101) {
            if (!grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                openCamera()
            }
        }
    }

    /**
     * Code 502 is the search screen, 200 is the camera and 855 is the payment web view. The 502
     * reset of shouldReloadLastPage is scheduled whatever the result code is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 502) {
            if (resultCode == RESULT_OK) {
                // A missing "PageNumber" gives -1, which fetchLoadedHistory ignores.
                val loadedPage = data?.getIntExtra("PageNumber", -1) ?: -1
                fetchLoadedHistory(loadedPage)
            }
            scopeMain.launch {
                delay(1000)
                shouldReloadLastPage = true
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                // The capture intent returns only a thumbnail Bitmap; it is saved to the media
                // store, then copied and uploaded like a picked image.
                val imageBitmap = data!!.extras!!["data"] as Bitmap?
                imageBitmap?.let {
                    val imageUri: Uri? = getImageUri(this, it)
                    if (imageUri != null) {
                        FilePaths.copyFileToPath(this, imageUri)?.let { file ->
                            uploadMediaToService(file, ChatFilesType.IMAGE, 0)
                        }
                    } else {
                        toasting("NULL")
                    }
                }
            } else {
                // 855 is the payment web view started from onModalOptionSelected. Both outcomes
                // show a dialog, and its dismissal calls ChatActivityPaymentSuccessDialogAction or
                // ChatActivityPaymentErrorDialogAction.
                when (requestCode) {
                    855 -> {
                        val isSuccess = data?.getBooleanExtra("isSuccess", false) ?: false
                        if (isSuccess) {
                            AppDialogs.showInfoDialog(this,
                                getString(R.string.success_payment),
                                getString(R.string.success_payment_info),
                                R.drawable.ic_done_state) { ChatActivityPaymentSuccessDialogAction() }.show()
                        } else {
                            AppDialogs.showInfoDialog(this,
                                getString(R.string.error_payment),
                                getString(R.string.error_payment_info),
                                R.drawable.ic_error_state) { ChatActivityPaymentErrorDialogAction() }.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a real page number triggers a load; the callback object receives that page number
     * together with the fetched data.
     */
    private fun fetchLoadedHistory(loadedPage: Int) {
        if (loadedPage != -1) {
            ParaNormalProcess.loadingProcessActivity(
                this@ChatActivity,
                {
                    UseCaseImpl().getChatFromPage(requestId, loadedPage)
                },
                ChatActivityFetchLoadedHistoryCallback(this, loadedPage)
            )
        }
    }

    /**
     * IS_PENDING = 1 keeps the new image entry hidden from other apps until the bitmap is written.
     * The entry is published at the end by setting IS_PENDING back to 0. The Audio.Media column
     * constants are the shared MediaColumns names, so they fit the image collection.
     * VOLUME_EXTERNAL_PRIMARY and IS_PENDING need API 29; below it the entry goes to the external
     * image collection unpended. A failed insert returns null.
     */
    private fun getImageUri(inContext: Context, inImage: Bitmap): Uri? {
        val pending = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        val values = ContentValues().apply {
            // The millisecond prefix keeps successive captures from sharing a display name.
            put(MediaStore.Audio.Media.DISPLAY_NAME, System.currentTimeMillis().toString() + "_" + "CurrentAlbumArt.jpg")
            if (pending) put(MediaStore.Audio.Media.IS_PENDING, 1)
        }
        val collection = if (pending)
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = inContext.applicationContext.contentResolver.insert(collection, values) ?: return null

        inContext.applicationContext.contentResolver.openFileDescriptor(uri, "w", null).use { pfd ->
            // Write the bitmap into the pending image entry.
            pfd?.let {
                try {
                    val out = FileOutputStream(it.fileDescriptor)
                    // PNG is lossless, so the quality value 100 does not change the output.
                    inImage.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        if (!pending) return uri
        values.clear()
        values.put(MediaStore.Audio.Media.IS_PENDING, 0)
        inContext.applicationContext.contentResolver.update(uri, values, null, null)
        return uri
    }

    /**
     * Runs in two steps: the file is uploaded behind a loading indicator, and only a non-null
     * upload model is then sent over the socket with its type and duration.
     */
    private fun uploadMediaToService(mediaFile: File, type: ChatFilesType, duration: Int) {
        ParaNormalProcess.loadingProcessActivity(this@ChatActivity, { uploadMediaToServiceRequest(mediaFile) },
            {
                it?.let { model ->
                    sendMediaToSocket(model, type, duration)
                }
            })
    }

    /**
     * The input field is cleared as soon as the text is handed to the socket, without waiting for
     * a reply.
     */
    private fun sendTextMessage(message: String) {
        MySocket.sendTextMessage(roomId, message, myUserToken)
        audioRecordView.messageView.setText("")
    }

    private fun sendMediaToSocket(message: UploadChatModel, type: ChatFilesType, duration: Int) {
        MySocket.sendMediaMessage(roomId, message, type, duration, myUserToken)
    }

    /**
     * MediaRecorder needs the audio source set before the output format and the encoder after it.
     * The output path must also be set before prepare, which is called in onRecordingStarted.
     */
    private fun mediaRecorderReady() {
        mediaRecorder = MediaRecorder()
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder?.setOutputFile(audioSavePathInDevice)
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                READ_EXTERNAL_STORAGE,
                RECORD_AUDIO
            ), requestPermissionCode
        )
    }

    /**
     * Recording needs both read-storage and record-audio permission; if either is missing,
     * onRecordingStarted asks for both instead of recording.
     */
    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            applicationContext,
            READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            applicationContext,
            RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The file is named with the current milliseconds under the external cache directory, so each
     * recording gets its own 3GP file.
     */
    override fun onRecordingStarted() {
        if (checkPermission()) {
            time = System.currentTimeMillis() / 1000

            audioSavePathInDevice = (externalCacheDir?.absolutePath +
                    "/" + System.currentTimeMillis() + "_audiorecordtest.3gp")
            mediaRecorderReady()

            // A failed prepare or start is logged and the unstarted instance is released, so
            // there is nothing for onRecordingCompleted to stop or upload.
            try {
                mediaRecorder?.prepare()
                mediaRecorder?.start()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                mediaRecorder?.release()
                mediaRecorder = null
            } catch (e: IOException) {
                e.printStackTrace()
                mediaRecorder?.release()
                mediaRecorder = null
            }
        } else {
            requestPermission()
        }
    }

    override fun onRecordingLocked() {

    }

    /**
     * Stops and releases the recorder through scopeMain; the recorded file is never uploaded.
     */
    override fun onRecordingCanceled() {
        try {
            scopeMain.launch {
                mediaRecorder?.stop()
                mediaRecorder?.release()
                mediaRecorder = null
            }
        } catch (e: Exception) {

        }
    }

    override fun onRecordingCompleted() {
        // Both timestamps are whole seconds. For example, started at 100 and completed at 101
        // gives 1, which is not over 1, so the recorder is released unstopped and nothing is
        // uploaded. Without a started recorder there is nothing to stop or upload.
        val duration = System.currentTimeMillis() / 1000 - time
        if (mediaRecorder == null) return
        if (duration > 1) {
            mediaRecorder?.stop()
            mediaRecorder?.release()
            mediaRecorder = null
            audioSavePathInDevice?.let {
                uploadMediaToService(File(it), ChatFilesType.VOICE, duration.toInt())
            }
        }
        mediaRecorder?.release()
        mediaRecorder = null
    }

    /**
     * These ids come from AttachmentOption's default list and are separate from request code 101
     * in openCamera. Only file, camera and image lead to an action; the rest show a toast.
     */
    override fun onClick(attachmentOption: AttachmentOption?) {
        when (attachmentOption?.id?.toInt()) {
            101 -> storagePermissionWithPickFile.launch(
                READ_EXTERNAL_STORAGE
            )
            102 -> openCamera()
            103 -> storagePermissionWithPickImage.launch(
                READ_EXTERNAL_STORAGE
            )
            104 -> toasting("Audio Clicked")
            105 -> toasting("Location Clicked")
            106 -> toasting("Contact Clicked")
        }
    }

    override fun onChatViewingImage(model: ChatModel) {

    }

    /**
     * Both storage permissions are required; DownloadManager then saves the file under Downloads,
     * named after the URL's last path segment. Otherwise permissions are requested under code 1,
     * which onRequestPermissionsResult does not handle, so the download needs another tap after
     * granting.
     */
    override fun onChatDownloadFile(model: ChatModel) {
        val context: Context = this
        if ((ActivityCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
            (ActivityCompat.checkSelfPermission(
                context,
                WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            val uri = Uri.parse(model.file)
            val downloadManager: DownloadManager =
                getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val request: DownloadManager.Request = DownloadManager.Request(uri)
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            toasting("Start Downloading")
            request.setTitle("Data Download")
            request.setDescription("Android Data download using DownloadManager.")
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.lastPathSegment)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            downloadManager.enqueue(request)
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }

    }

    /**
     * The dialog uses the current employee fields, which onActiveStatus or request details may
     * have changed since the screen opened.
     */
    override fun onViewOtherProfilePage(model: ChatModel) {
        AppDialogs.showEmpInfoDialog(this, employeeImage,
            employeeName,
            employeeRate,
            employeeId).show()
    }

    /**
     * Posted through scopeMain because it comes from the socket; the message is added and the list
     * returns to position 0 at the bottom.
     */
    override fun onNewMsg(model: ChatModel) {
        scopeMain.launch {
            adapter.addOneMsg(model)
            rvChat.scrollToPosition(0)
        }
    }

    /**
     * Changes only which menu the next more-options click opens.
     */
    override fun onIsShowEnd(isShow: Boolean) {
        isShowEndOrder = isShow
    }

    /**
     * Fetches page currentPage again, not page 1, and hands it to addMoreInListWithClearOther,
     * then scrolls to the bottom.
     */
    override fun onPaymentRefused() {
        ParaNormalProcess.silentProcessActivity(this@ChatActivity, {
            UseCaseImpl().getChatHistory(currentPage, requestId)
        }, {
            adapter.addMoreInListWithClearOther(it?.data)
            it?.let { page ->
                isLastPage = page.last_page == currentPage
            }
            rvChat.scrollToPosition(0)
        })
    }

    /**
     * Leaves the room whenever the screen pauses and a room is known; onStart reconnects.
     * Exceptions are logged and do not stop the pause.
     */
    override fun onPause() {
        Timber.e("Pausing ====>>>>>>>>>>")
        super.onPause()
        try {
            if (roomId != 0) {
                MySocket.disconnect(roomId, myUserToken)
            }
        } catch (ex: Exception) {
            Log.e("CATESC", "Exception")
        }
    }

    /**
     * When a room is known, this refreshes the request flags, resets paging to page 1,
     * re-authorizes and observes the room, re-registers status observation and replaces the list
     * with page 1 again.
     */
    override fun onStart() {
        super.onStart()
        if (shouldReloadLastPage) {
            Timber.e("JUST TESTING ==> onStart")
        }
        if (roomId != 0) {
            reloadChatInfo()
            currentPage = 1
            startChatObserving("onStart")
            MySocket.observeOnRequestStatus(requestId, this)
            ParaNormalProcess.silentProcessActivity(this@ChatActivity, {
                UseCaseImpl().getChatHistory(currentPage, requestId)
            }, {
                adapter.addMoreInListWithClearOther(it?.data)
                it?.let { page ->
                    isLastPage = page.last_page == currentPage
                }
                rvChat.scrollToPosition(0)
            })
        }
    }

    /**
     * Refreshes only the two menu flags; a null reply leaves both as they were.
     */
    private fun reloadChatInfo() {
        ParaNormalProcess.silentProcessActivity(this@ChatActivity, {
            UseCaseImpl().getRequestDetails(requestId)
        }, {
            it?.let {
                isShowEndOrder = it.isShowEndOrder
                hideChangeEmp = it.requestType == "employee"
            }
        })
    }

    //PAYMENT
    private var currentOrderModel: OrderChatModel? = null
    /**
     * Keeping the order here makes the next bottom-sheet choice a payment choice in
     * onModalOptionSelected, until the more-options menu opens.
     */
    override fun onOrderPayClicked(order: OrderChatModel) {
        currentOrderModel = order
        Timber.e(order.toString())
        val dialogFragment =
            ModalBottomSheetDialogFragment.Builder().add(R.menu.menu_options_service)
                .header(getString(R.string.please_select_payment_method)).columns(1)
        dialogFragment.show(supportFragmentManager, "options")
    }

    /**
     * Two kinds of sheet share this handler, and the tag is not used. With a stored order, the
     * card choice fetches a payment URL and opens the web view under 855, and the bank choice
     * opens the bank list with the order id. The order is then cleared, even for any other id.
     * With no order, the ids are read as more-options entries.
     */
    override fun onModalOptionSelected(tag: String?, option: Option) {
        currentOrderModel?.let { order ->
            when (option.id) {
                R.id.action_card -> {
                    ParaNormalProcess.loadingProcessActivity(
                        this@ChatActivity,
                        { payWithVisaForOrder(order) }, {
                            it?.let {
                                val gotoPayWebView = Intent(this@ChatActivity, PaymentWebViewActivity::class.java)
                                gotoPayWebView.putExtra("paymentUrl", it.paymentUrl)
                                startActivityForResult(gotoPayWebView, 855)
                            }
                        })
                }
                R.id.action_bank -> {
                    start<BanksListActivity>("orderId" to order.id)
                }
            }
            currentOrderModel = null
        } ?: kotlin.run {
            when (option.id) {
                R.id.option_finish -> finishCurrentOrder()
                R.id.option_complain -> {
                    start<ComplainActivity>()
                }
                R.id.option_change_emp -> {
                    requestChangeEmp()
                }
            }
        }
    }

    /**
     * The change happens only after the user confirms; the action object is built with this
     * activity and then invoked.
     */
    private fun requestChangeEmp() {
        val message = getString(R.string.change_emp_info)
        AppDialogs.yesOrNoDialog(this, message) {
            ChatActivityRequestChangeEmpAction(this)()
        }
    }

    /**
     * On success it opens SuccessOrderActivity with the same extra keys that onCreate reads,
     * including "employeeID" and "employeeRATE".
     */
    private fun finishCurrentOrder() {
        ParaNormalProcess.loadingProcessActivity(this@ChatActivity, {
            UseCaseImpl().finishOrder(requestId)
        }, {
            start<SuccessOrderActivity>("requestId" to requestId,
                "employeeID" to employeeId,
                "employeeName" to employeeName,
                "employeeImage" to employeeImage,
                "employeeRATE" to employeeRate)
        })
    }

    /**
     * Sends the message id together with its current specialMessage value to the socket; a null
     * model sends nothing.
     */
    override fun markMessageAsFavorites(model: ChatModel?) {
        model?.let {
            MySocket.makeMessageSpecial(it.id, it.specialMessage, myUserToken)
        }
    }

    override fun shareMessage(message: String) {
        IntentsForActions.shareText(this, message)
    }

    override fun copyMessage(message: String) {
        IntentsForActions.copyText(this, message)
    }

}
