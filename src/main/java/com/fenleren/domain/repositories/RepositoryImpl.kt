/*
 * Implements the repository by delegating to three gateways passed to the constructor: a cache for
 * the unread-message model, a preferences store, and the server API. Local functions read or write
 * preference fields directly. Server functions rename or assemble arguments and hand back the
 * API's Call, and nothing here executes or enqueues it. Several requests add the stored device
 * identifier and Firebase token, read at the moment the Call is built, so saving a token first
 * changes what those requests send. Most form requests send plain maps, while regAsProvider and
 * bankTransfer build maps of request bodies with optional file parts.
 */
package com.fenleren.domain.repositories

import com.fenleren.domain.core.generateRequestBody
import com.fenleren.domain.core.generateRequestBodyForFiles
import com.fenleren.domain.gateways.cacheGateway.ICacheGateWay
import com.fenleren.domain.gateways.cacheGateway.cacheGateway
import com.fenleren.domain.gateways.preferencesGateways.PrefMangerImplementer
import com.fenleren.domain.gateways.preferencesGateways.preferencesGateway
import com.fenleren.domain.gateways.serverGateways.SystemApi
import com.fenleren.domain.gateways.serverGateways.systemApi
import com.fenleren.entities.base.Calling
import com.fenleren.entities.base.PaginationModel
import com.fenleren.entities.enums.EStartRoute
import com.fenleren.entities.models.BanksModel
import com.fenleren.entities.models.ChatModel
import com.fenleren.entities.models.ChatSearchModel
import com.fenleren.entities.models.CreationServiceModel
import com.fenleren.entities.models.EmployeeModel
import com.fenleren.entities.models.HomeServiceModel
import com.fenleren.entities.models.MessagesModel
import com.fenleren.entities.models.NewsModel
import com.fenleren.entities.models.NotificationModel
import com.fenleren.entities.models.OrderDetailsModel
import com.fenleren.entities.models.OrderModel
import com.fenleren.entities.models.PaymentUrlModel
import com.fenleren.entities.models.SearchHomeModel
import com.fenleren.entities.models.ServiceTermsModel
import com.fenleren.entities.models.SocialAccountModel
import com.fenleren.entities.models.SubServiceModel
import com.fenleren.entities.models.TechNumberModel
import com.fenleren.entities.models.UnreadMessageModel
import com.fenleren.entities.models.UploadChatModel
import com.fenleren.entities.models.UserModel

import java.io.File

import retrofit2.Call

/**
 * Each default is an imported top-level gateway value. Passing other implementations of the three
 * types replaces them.
 */
class RepositoryImpl(
    private val cache: ICacheGateWay = cacheGateway,
    private val prefManger: PrefMangerImplementer = preferencesGateway,
    private val server: SystemApi = systemApi
) : Repository {

    /**
     * The checks run in order, so onboarding wins over login state. With landingStatus false and a
     * stored user, the result is still BOARDING_ROUTE. With landingStatus true, userLogged false
     * and userData null, the result is LOGIN_ROUTE.
     */
    override fun getStartRoute(): EStartRoute =
        when {
            !prefManger.landingStatus -> EStartRoute.BOARDING_ROUTE

            // Either condition is enough to reach home. setVisitor sets userLogged without storing
            // any user, while setUserLogged stores userData without touching userLogged.
            prefManger.userLogged || prefManger.userData != null -> EStartRoute.HOME_ROUTE

            else -> EStartRoute.LOGIN_ROUTE
        }


    /**
     * Nothing in this class sets landingStatus back to false, so the boarding route is chosen only
     * until this is called.
     */
    override fun completeOnBoarding() {
        prefManger.landingStatus = true
    }

    /**
     * Narrows the nullable interface return type to a non-null Call. The signatures argument goes
     * to the API's parameter named signature.
     */
    override suspend fun checkPhone(
        countryCode: String,
        phone: String,
        signatures: String
    ): Call<Calling<Any>> = server.checkPhone(
        countryCode = countryCode,
        phone = phone,
        signature = signatures
    )

    /**
     * The device identifier and Firebase token are read when this Call is built. A token saved
     * afterwards is not part of a Call that already exists.
     */
    override suspend fun confirmCode(
        countryCode: String,
        currentPhone: String,
        code: String
    ): Call<Calling<UserModel>> = server.confirmCode(
        countryCode = countryCode,
        phone = currentPhone,
        code = code,
        deviceIdentifier = prefManger.deviceIndentifer,
        deviceToken = prefManger.fireBaseToken
    )

    /**
     * Uses the same mapping as checkPhone, except that currentPhone goes to the API as phone.
     */
    override suspend fun resendCode(
        countryCode: String,
        currentPhone: String,
        signatures: String
    ): Call<Calling<Any>> = server.resendCode(
        countryCode = countryCode,
        phone = currentPhone,
        signature = signatures
    )

    /**
     * Builds the body as a map. A phone-only registration sends five keys, and a social one sends
     * up to seven, since each optional field is added only when non-null.
     */
    override suspend fun register(
        countryCode: String,
        currentPhone: String,
        name: String,
        providerType: String?,
        socialId: String?
    ): Call<Calling<UserModel>> = server.register(
        hashMapOf<String, Any>().apply {
            put("country_code", countryCode)
            put("phone", currentPhone)
            put("name", name)
            put("device_identifier", prefManger.deviceIndentifer)
            put("device_token", prefManger.fireBaseToken)
            // These keys match the provider_type and provider_id that loginWithProviders sends.
            providerType?.let { put("provider_type", it) }
            socialId?.let { put("provider_id", it) }
        }
    )

    /**
     * Writes only userData. Passing null clears the user but leaves userLogged as it was, so a
     * visitor flag still routes to home.
     */
    override fun setUserLogged(value: UserModel?) {
        prefManger.userData = value
    }

    /**
     * Resets userLogged, the same flag setVisitor sets. Landing status, language and Firebase
     * token are kept.
     */
    override fun clearUserInfo() {
        prefManger.userData = null
        prefManger.userLogged = false
    }

    /**
     * Returns only the Call; storing the answer is left to the caller through
     * cachingUnreadMessage.
     */
    override suspend fun getUnreadMessageAndBanner(): Call<Calling<UnreadMessageModel>>? =
        server.getUnreadMessageAndBanner()

    override fun cachingUnreadMessage(value: UnreadMessageModel) {
        cache.saveUnreadMessage(value)
    }

    /**
     * Returns whatever the cache gateway loads, and that value may be null.
     */
    override fun getCachedUnreadMessage(): UnreadMessageModel? {
        return cache.loadUnreadMessage()
    }

    override suspend fun getHomeService(currentPage: Int): Call<Calling<PaginationModel<HomeServiceModel>>>? =
        server.getHomeService(
            currentPage = currentPage
        )

    /**
     * parentCategoryId goes to the API as id, next to the page number.
     */
    override suspend fun getSubCategoryService(
        parentCategoryId: Int,
        currentPage: Int
    ): Call<Calling<PaginationModel<SubServiceModel>>>? = server.getSubCategoryService(
        id = parentCategoryId,
        currentPage = currentPage
    )

    override suspend fun getEmployee(
        searchedName: String,
        currentPage: Int
    ): Call<Calling<PaginationModel<EmployeeModel>>>? = server.getEmployee(
        searchedName = searchedName,
        currentPage = currentPage
    )

    override suspend fun searchInHome(query: String): Call<Calling<List<SearchHomeModel>>>? =
        server.searchInHome(query = query)

    override suspend fun requestService(
        targetId: Int,
        type: String
    ): Call<Calling<CreationServiceModel>>? = server.requestService(
        id = targetId,
        type = type
    )

    override suspend fun getMessages(currentPage: Int): Call<Calling<PaginationModel<MessagesModel>>>? =
        server.getMessages(currentPage = currentPage)

    /**
     * Reads the preference field that changeLanguage writes.
     */
    override fun getSelectedLanguage(): String = prefManger.systemLanguage

    override suspend fun getChatHistory(
        currentPage: Int,
        requestId: Int
    ): Call<Calling<PaginationModel<ChatModel>>>? = server.getChatHistory(
        currentPage = currentPage,
        id = requestId
    )

    /**
     * Reads the token through the loadApiToken function rather than through a property.
     */
    override fun getUserToken(): String = prefManger.loadApiToken()

    /**
     * Sends a map holding exactly one entry, the image file part.
     */
    override suspend fun uploadImageForChat(image: File): Call<Calling<UploadChatModel>>? =
        server.uploadImageForChat(
            mutableMapOf<String, Any>().apply {
                // File.extension is the text after the last dot, or empty when there is none. For
                // a.jpg at time 123, the filename becomes photo_123_1.jpg. With no extension, it
                // ends in a bare dot.
                val extension = image.extension
                // The key starts with the field name and then embeds a quoted filename built from
                // the current time in milliseconds and the file's extension.
                put(
                    "file\"; filename=\"photo_${System.currentTimeMillis()}_1.$extension\" ",
                    generateRequestBodyForFiles(imageFile = image)
                )
            }
        )

    override suspend fun getBanks(): Call<Calling<List<BanksModel>>>? = server.getBanks()

    /**
     * Fixes paymentType to online. bankTransfer sends bank_transfer in its payment_type field
     * instead.
     */
    override suspend fun payWithVisa(id: Int): Call<Calling<PaymentUrlModel>>? =
        server.payWithVisa(
            paymentType = "online",
            id = id
        )

    /**
     * All seven values are sent as given under snake_case keys; empId and empName become
     * employee_id and employee_name.
     */
    override suspend fun refundRequest(
        orderId: String,
        phone: String,
        date: String,
        empId: String,
        empName: String,
        subject: String,
        notes: String
    ): Call<Calling<Any>>? = server.refundRequest(
        map = hashMapOf<String, Any>().apply {
            put("order_id", orderId)
            put("phone", phone)
            put("date", date)
            put("employee_id", empId)
            put("employee_name", empName)
            put("subject", subject)
            put("notes", notes)
        }
    )

    /**
     * subject and notes are sent as complaint_subject and complaint_statement.
     */
    override suspend fun makeComplain(
        empName: String,
        empId: String,
        userPhone: String,
        subject: String,
        notes: String
    ): Call<Calling<Any>>? = server.makeComplain(
        hashMapOf<String, Any>().apply {
            put("employee_name", empName)
            put("employee_id", empId)
            put("user_phone", userPhone)
            put("complaint_subject", subject)
            put("complaint_statement", notes)
        }
    )

    override suspend fun regAsProvider(
        empName: String,
        profileFile: File?,
        nationalIdFile: File?,
        cvFile: File?,
        bankName: String,
        accountNumber: String,
        email: String,
        phone: String,
        iban: String,
        password: String,
        rePassword: String
    ): Call<Calling<Any>>? = server.regAsProvider(
        map = mutableMapOf<String, Any>().apply {
            // Unlike in register, every text value here is wrapped by generateRequestBody, and the
            // wrapped values share one map with the file parts.
            put("name", empName.generateRequestBody())
            // Each of the three files is optional, and a null file leaves its part out. The three
            // keys differ only in field name and all use the photo_ filename pattern. Two files
            // handled in the same millisecond with the same extension therefore get the same
            // filename under different fields.
            profileFile?.let {
                val extension = it.extension
                put(
                    "image\"; filename=\"photo_${System.currentTimeMillis()}_1.$extension\" ",
                    generateRequestBodyForFiles(imageFile = it)
                )
            }
            nationalIdFile?.let {
                val extension = it.extension
                put(
                    "identity_image\"; filename=\"photo_${System.currentTimeMillis()}_1.$extension\" ",
                    generateRequestBodyForFiles(imageFile = it)
                )
            }
            cvFile?.let {
                val extension = it.extension
                put(
                    "cv_image\"; filename=\"photo_${System.currentTimeMillis()}_1.$extension\" ",
                    generateRequestBodyForFiles(imageFile = it)
                )
            }
            put("bank_name", bankName.generateRequestBody())
            put("account_number", accountNumber.generateRequestBody())
            put("email", email.generateRequestBody())
            put("phone", phone.generateRequestBody())
            put("iban", iban.generateRequestBody())
            // Both password values are sent, and this method does not compare them.
            put("password", password.generateRequestBody())
            put("password_confirm", rePassword.generateRequestBody())
        }
    )

    override suspend fun aboutAppInfo(): Call<Calling<String>>? = server.aboutAppInfo()

    override suspend fun getTermsAndConditions(): Call<Calling<String>>? =
        server.getTermsAndConditions()

    override suspend fun contactUs(
        name: String,
        email: String,
        phone: String,
        message: String,
        subject: String
    ): Call<Calling<Any>>? = server.contactUs(
        hashMapOf<String, Any>().apply {
            // The five contact fields are sent as plain strings under keys matching the parameter
            // names.
            put("name", name)
            put("email", email)
            put("phone", phone)
            put("message", message)
            put("subject", subject)
        }
    )

    override suspend fun getTechNumbers(): Call<Calling<List<TechNumberModel>>>? =
        server.getTechNumbers()

    /**
     * currentPhone keeps its name in this API call, whereas changePhone passes it as phone.
     */
    override suspend fun sendSmsForChangePhone(
        countryCode: String,
        currentPhone: String
    ): Call<Calling<Any>>? = server.sendSmsForChangePhone(
        countryCode = countryCode,
        currentPhone = currentPhone
    )

    override suspend fun changePhone(
        countryCode: String,
        currentPhone: String,
        code: String
    ): Call<Calling<Any>>? = server.changePhone(
        countryCode = countryCode,
        phone = currentPhone,
        code = code
    )

    override suspend fun getNews(currentPage: Int): Call<Calling<PaginationModel<NewsModel>>>? =
        server.getNews(currentPage = currentPage)

    /**
     * Sends only the request id, as finishOrder and changeEmp also do.
     */
    override suspend fun cancelRequest(requestId: Int): Call<Calling<Any>>? = server.cancelRequest(
        id = requestId
    )

    /**
     * status is passed as a raw String, and its value is not checked here.
     */
    override suspend fun getOrderList(
        status: String,
        currentPage: Int
    ): Call<Calling<PaginationModel<OrderModel>>>? = server.getOrderList(
        status = status,
        currentPage = currentPage
    )

    override suspend fun finishOrder(requestId: Int): Call<Calling<Any>>? = server.finishOrder(
        id = requestId
    )

    override suspend fun bankTransfer(
        orderId: Int,
        bankId: Int,
        name: String,
        bankName: String,
        receiptFile: File?,
        account: String
    ): Call<Calling<Any>>? = server.bankTransfer(
        mutableMapOf<String, Any>().apply {
            // The Int ids become decimal strings before wrapping; orderId 42 becomes the text part
            // 42.
            put("order_id", orderId.toString().generateRequestBody())
            put("bank_id", bankId.toString().generateRequestBody())
            put("payment_type", "bank_transfer".generateRequestBody())
            put("user_name", name.generateRequestBody())
            put("bank_name", bankName.generateRequestBody())
            put("account_number", account.generateRequestBody())
            // A null receiptFile leaves out transfer_image. The six text parts above it are sent
            // in every case.
            receiptFile?.let {
                val extension = it.extension
                put(
                    "transfer_image\"; filename=\"photo_${System.currentTimeMillis()}_1.$extension\" ",
                    generateRequestBodyForFiles(imageFile = it)
                )
            }
        }
    )

    override suspend fun searchInChat(
        requestId: Int,
        query: String
    ): Call<Calling<List<ChatSearchModel>>>? = server.searchInChat(
        id = requestId,
        query = query
    )

    override suspend fun getChatFromPage(
        requestId: Int,
        loadedPage: Int
    ): Call<Calling<List<ChatModel>>>? = server.getChatFromPage(
        id = requestId,
        loadedPage = loadedPage
    )

    /**
     * The Float rating is forwarded as given, and no range is enforced here.
     */
    override suspend fun rateRequest(
        requestId: Int,
        comment: String,
        rating: Float
    ): Call<Calling<Any>>? = server.rateRequest(
        id = requestId,
        comment = comment,
        rating = rating
    )

    override suspend fun getOrderDetails(orderId: Int): Call<Calling<OrderDetailsModel>>? =
        server.getOrderDetails(
            id = orderId
        )

    /**
     * Stores the value as given, and getSelectedLanguage returns it later.
     */
    override fun changeLanguage(value: String) {
        prefManger.systemLanguage = value
    }

    override suspend fun changeEmp(requestId: Int): Call<Calling<Any>>? = server.changeEmp(
        id = requestId
    )

    /**
     * When userId is null, provider_id is left out, so only device_token, device_identifier and
     * provider_type are sent.
     */
    override suspend fun loginWithProviders(
        userId: String?,
        provider: String
    ): Call<Calling<UserModel>>? = server.loginWithProviders(
        hashMapOf<String, Any>().apply {
            put("device_token", prefManger.fireBaseToken)
            put("device_identifier", prefManger.deviceIndentifer)
            put("provider_type", provider)
            userId?.let {
                put("provider_id", it)
            }
        }
    )

    /**
     * The requests that read fireBaseToken pick up this value the next time they are built.
     */
    override fun saveFireBaseToken(token: String) {
        prefManger.fireBaseToken = token
    }

    override suspend fun getServiceTerms(
        type: String?,
        targetId: Int
    ): Call<Calling<ServiceTermsModel>>? = server.getServiceTerms(
        hashMapOf<String, Any>().apply {
            // A null type leaves the key out, and the map then holds only id.
            type?.let {
                put("type", it)
            }

            // id is stored as an Int, not as a String.
            put("id", targetId)
        }
    )

    override suspend fun getSocialAccounts(): Call<Calling<SocialAccountModel>>? =
        server.getSocialAccounts()

    override suspend fun getRequestDetails(requestId: Int): Call<Calling<MessagesModel>>? =
        server.getRequestDetails(
            id = requestId
        )

    override suspend fun getNotifications(
        currentPage: Int
    ): Call<Calling<PaginationModel<NotificationModel>>>? = server.getNotifications(
        currentPage = currentPage
    )

    /**
     * Sets only userLogged. Once onboarding is complete, getStartRoute then returns HOME_ROUTE
     * even with no stored user.
     */
    override fun setVisitor() {
        prefManger.userLogged = true
    }

    /**
     * Sends only the device token and identifier. Stored user data and flags are not cleared here,
     * so clearUserInfo needs its own call.
     */
    override suspend fun performLogOut(): Call<Calling<Any>>? = server.performLogOut(
        hashMapOf<String, Any>().apply {
            put("device_token", prefManger.fireBaseToken)
            put("device_identifier", prefManger.deviceIndentifer)
        }
    )

    /**
     * newsId is passed to the API as id.
     */
    override suspend fun getNewsDetails(newsId: Int): Call<Calling<NewsModel>>? = server.getNewsDetails(
        id = newsId
    )


}
