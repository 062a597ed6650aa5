/*
 * Declares the operations the app's screens call, without saying how any of them are carried out.
 * The server operations are suspend functions that wrap their payload in Results, so callers must
 * run them from a coroutine and then check the outcome. Listings take a page number and return a
 * PaginationModel. A caller can compare its current_page with last_page to decide whether to ask
 * for the next page. The plain members at the end read or change settings such as the token, the
 * language and the start route.
 */
package com.fenleren.domain.useCases

import com.fenleren.domain.core.casesHandler.Results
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

/**
 * Server calls are suspend functions returning Results; the plain members from getUserToken down are
 * synchronous accessors and setters.
 */
interface UseCase {
    /**
     * userId is nullable, but provider must always be given. On success the result carries the
     * signed-in UserModel.
     */
    suspend fun loginWithProviders(
        userId: String?,
        provider: String
    ): Results<UserModel>

    /**
     * providerType and socialId are nullable, so the same call can be made with or without a
     * social provider's identity.
     */
    suspend fun register(
        countryCode: String,
        currentPhone: String,
        name: String,
        providerType: String?,
        socialId: String?,
    ): Results<UserModel>

    /**
     * checkPhone and resendCode take a signatures string along with the number, but
     * sendSmsForChangePhone does not.
     */
    suspend fun checkPhone(countryCode: String, phone: String, signatures: String): Results<Any>
    suspend fun sendSmsForChangePhone(
        countryCode: String,
        currentPhone: String
    ): Results<Any>

    suspend fun resendCode(countryCode: String, currentPhone: String, signatures: String): Results<Any>

    /**
     * confirmPhone yields a typed UserModel. changePhone, which takes the same arguments, returns
     * Results<Any>, so its caller gets no typed payload.
     */
    suspend fun confirmPhone(
        countryCode: String,
        currentPhone: String,
        code: String
    ): Results<UserModel>

    suspend fun changePhone(
        countryCode: String,
        currentPhone: String,
        code: String
    ): Results<Any>

    suspend fun getHomeService(currentPage: Int): Results<PaginationModel<HomeServiceModel>>
    suspend fun getSubCategoryService(
        parentCategoryId: Int,
        currentPage: Int
    ): Results<PaginationModel<SubServiceModel>>

    suspend fun requestService(
        targetId: Int,
        type: String,
    ): Results<CreationServiceModel>

    suspend fun getMessages(currentPage: Int): Results<PaginationModel<MessagesModel>>
    suspend fun getRequestDetails(requestId: Int): Results<MessagesModel>

    /**
     * This returns the page wrapper. getChatFromPage returns only the plain list for a given page,
     * without current_page, last_page or total.
     */
    suspend fun getChatHistory(
        currentPage: Int,
        requestId: Int
    ): Results<PaginationModel<ChatModel>>

    suspend fun getChatFromPage(requestId: Int, loadedPage: Int): Results<List<ChatModel>>
    suspend fun searchInChat(
        requestId: Int,
        query: String,
    ): Results<List<ChatSearchModel>>

    suspend fun getOrderDetails(orderId: Int): Results<OrderDetailsModel>

    suspend fun getOrderList(
        status: String,
        currentPage: Int
    ): Results<PaginationModel<OrderModel>>

    suspend fun getEmployee(
        currentPage: Int,
        searchedName: String
    ): Results<PaginationModel<EmployeeModel>>

    suspend fun performLogOut(): Results<Any>
    suspend fun changeEmp(requestId: Int): Results<Any>

    suspend fun cancelRequest(requestId: Int): Results<Any>
    suspend fun finishOrder(requestId: Int): Results<Any>
    suspend fun payWithVisa(id: Int): Results<PaymentUrlModel>
    suspend fun getBanks(): Results<List<BanksModel>>
    /**
     * receiptFile is nullable, so a transfer can be submitted without a receipt attached.
     */
    suspend fun bankTransfer(
        orderId: Int,
        bankId: Int,
        name: String,
        bankName: String,
        receiptFile: File?,
        account: String,
    ): Results<Any>

    /**
     * rating is a Float, so fractional ratings such as 3.5 can be passed.
     */
    suspend fun rateRequest(
        requestId: Int,
        comment: String,
        rating: Float
    ): Results<Any>

    suspend fun getUnreadMessageAndBanner(): Results<UnreadMessageModel>
    suspend fun getNotifications(currentPage: Int): Results<PaginationModel<NotificationModel>>
    suspend fun getTechNumbers(): Results<List<TechNumberModel>>

    suspend fun makeComplain(
        empName: String,
        empId: String,
        userPhone: String,
        subject: String,
        notes: String,
    ): Results<Any>

    suspend fun refundRequest(
        orderId: String,
        phone: String,
        date: String,
        empId: String,
        empName: String,
        subject: String,
        notes: String,
    ): Results<Any>

    suspend fun contactUs(
        name: String,
        email: String,
        phone: String,
        message: String,
        subject: String,
    ): Results<Any>

    suspend fun aboutAppInfo(): Results<String>

    suspend fun getServiceTerms(
        type: String?,
        targetId: Int
    ): Results<ServiceTermsModel>

    suspend fun getTermsAndConditions(): Results<String>

    suspend fun getNews(currentPage: Int): Results<PaginationModel<NewsModel>>
    suspend fun getNewsDetails(newsId: Int): Results<NewsModel>
    suspend fun getSocialAccounts(): Results<SocialAccountModel>
    suspend fun uploadImageForChat(image: File): Results<UploadChatModel>
    suspend fun searchInHome(query: String): Results<List<SearchHomeModel>>
    /**
     * All three document files are nullable. password and rePassword are passed separately, and
     * this contract does not compare them.
     */
    suspend fun regAsProvider(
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
    ): Results<Any>

    fun getUserToken(): String
    /**
     * Returns one of the three EStartRoute values: BOARDING_ROUTE, LOGIN_ROUTE or HOME_ROUTE.
     */
    fun getStartRoute(): EStartRoute
    fun setVisitor()
    fun getSelectedLanguage(): String
    fun changeLanguage(value: String)
    fun completeOnBoarding()
    fun saveFireBaseToken(token: String)
    fun clearUserInfo()
    /**
     * This can return null, unlike getUnreadMessageAndBanner, so callers must handle the case
     * where no cached value exists.
     */
    fun getCachedUnreadMessage(): UnreadMessageModel?
}
