/*
 * Declares the contract that screens use for local state and for server requests. Plain functions
 * read or write stored settings: start route, onboarding, language, tokens, the cached unread
 * model and the logged-in user. Suspend functions each return a Retrofit Call wrapping a Calling
 * envelope, or null, instead of a result, so the caller decides when to execute or enqueue the
 * request and must handle a null Call. Paged endpoints take a currentPage and yield a
 * PaginationModel. The others yield a list, a single model, a String or Any.
 */
package com.fenleren.domain.repositories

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
 * Only the server functions suspend; the local ones return at once. An implementation may narrow a
 * return type to a non-null Call, which Kotlin allows in an override. Because getServiceTerms
 * gives its first parameter a default while targetId has none, a caller that omits type must pass
 * targetId by name.
 */
interface Repository {

    //local
    fun getStartRoute(): EStartRoute
    /**
     * Until this is called, getStartRoute in RepositoryImpl picks the boarding route even when a
     * user is stored.
     */
    fun completeOnBoarding()
    /**
     * Writes the model to the cache gateway so that getCachedUnreadMessage can return it later
     * without a server request.
     */
    fun cachingUnreadMessage(value: UnreadMessageModel)
    /**
     * The return type is nullable, so callers must handle a null model.
     */
    fun getCachedUnreadMessage(): UnreadMessageModel?
    fun setVisitor()
    /**
     * Returns a non-null String, which RepositoryImpl loads from preferences through loadApiToken.
     */
    fun getUserToken(): String
    /**
     * The value is stored as given, with no check, and getSelectedLanguage returns it later.
     */
    fun changeLanguage(value: String)
    /**
     * Reads the same preference field that changeLanguage writes.
     */
    fun getSelectedLanguage(): String
    /**
     * confirmCode, register, loginWithProviders and performLogOut read this token when they build
     * their request. It must therefore be saved before those calls for the server to receive it.
     */
    fun saveFireBaseToken(token: String)

    //auth
    suspend fun checkPhone(
        countryCode: String,
        phone: String,
        signatures: String
    ): Call<Calling<Any>>?

    suspend fun confirmCode(
        countryCode: String,
        currentPhone: String,
        code: String
    ): Call<Calling<UserModel>>?

    suspend fun resendCode(
        countryCode: String,
        currentPhone: String,
        signatures: String
    ): Call<Calling<Any>>?

    suspend fun register(
        countryCode: String,
        currentPhone: String,
        name: String,
        providerType: String? = null,
        socialId: String? = null
    ): Call<Calling<UserModel>>?

    fun setUserLogged(value: UserModel?)

    /**
     * Once onboarding is complete, a later getStartRoute in RepositoryImpl yields the login route.
     */
    fun clearUserInfo()

    //home
    suspend fun getUnreadMessageAndBanner(): Call<Calling<UnreadMessageModel>>?

    suspend fun getHomeService(currentPage: Int): Call<Calling<PaginationModel<HomeServiceModel>>>?

    suspend fun getSubCategoryService(
        parentCategoryId: Int,
        currentPage: Int
    ): Call<Calling<PaginationModel<SubServiceModel>>>?

    suspend fun getEmployee(
        searchedName: String,
        currentPage: Int
    ): Call<Calling<PaginationModel<EmployeeModel>>>?

    suspend fun searchInHome(query: String): Call<Calling<List<SearchHomeModel>>>?

    suspend fun requestService(
        targetId: Int,
        type: String
    ): Call<Calling<CreationServiceModel>>?

    suspend fun getMessages(currentPage: Int): Call<Calling<PaginationModel<MessagesModel>>>?

    suspend fun getChatHistory(
        currentPage: Int,
        requestId: Int
    ): Call<Calling<PaginationModel<ChatModel>>>?

    //guest firm
    suspend fun uploadImageForChat(image: File): Call<Calling<UploadChatModel>>?

    suspend fun payWithVisa(id: Int): Call<Calling<PaymentUrlModel>>?

    suspend fun getBanks(): Call<Calling<List<BanksModel>>>?

    suspend fun refundRequest(
        orderId: String,
        phone: String,
        date: String,
        empId: String,
        empName: String,
        subject: String,
        notes: String
    ): Call<Calling<Any>>?

    suspend fun makeComplain(
        empName: String,
        empId: String,
        userPhone: String,
        subject: String,
        notes: String
    ): Call<Calling<Any>>?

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
    ): Call<Calling<Any>>?

    suspend fun aboutAppInfo(): Call<Calling<String>>?

    suspend fun getTermsAndConditions(): Call<Calling<String>>?

    suspend fun contactUs(
        name: String,
        email: String,
        phone: String,
        message: String,
        subject: String

    ): Call<Calling<Any>>?

    suspend fun getTechNumbers(): Call<Calling<List<TechNumberModel>>>?

    suspend fun sendSmsForChangePhone(countryCode: String, currentPhone: String): Call<Calling<Any>>?

    suspend fun changePhone(
        countryCode: String,
        currentPhone: String,
        code: String
    ): Call<Calling<Any>>?

    suspend fun getNews(currentPage: Int): Call<Calling<PaginationModel<NewsModel>>>?

    suspend fun cancelRequest(requestId: Int): Call<Calling<Any>>?

    suspend fun getOrderList(
        status: String,
        currentPage: Int
    ): Call<Calling<PaginationModel<OrderModel>>>?

    suspend fun finishOrder(requestId: Int): Call<Calling<Any>>?

    suspend fun bankTransfer(
        orderId: Int,
        bankId: Int,
        name: String,
        bankName: String,
        receiptFile: File?,
        account: String
    ): Call<Calling<Any>>?

    suspend fun performLogOut(): Call<Calling<Any>>?

    suspend fun searchInChat(
        requestId: Int,
        query: String
    ): Call<Calling<List<ChatSearchModel>>>?

    suspend fun getChatFromPage(
        requestId: Int,
        loadedPage: Int
    ): Call<Calling<List<ChatModel>>>?

    suspend fun rateRequest(
        requestId: Int,
        comment: String,
        rating: Float
    ): Call<Calling<Any>>?

    suspend fun getOrderDetails(orderId: Int): Call<Calling<OrderDetailsModel>>?

    suspend fun changeEmp(requestId: Int): Call<Calling<Any>>?

    suspend fun loginWithProviders(
        userId: String?,
        provider: String
    ): Call<Calling<UserModel>>?

    suspend fun getServiceTerms(
        type: String? = null,
        targetId: Int
    ): Call<Calling<ServiceTermsModel>>?

    suspend fun getSocialAccounts(): Call<Calling<SocialAccountModel>>?

    suspend fun getRequestDetails(requestId: Int): Call<Calling<MessagesModel>>?

    suspend fun getNotifications(
        currentPage: Int
    ): Call<Calling<PaginationModel<NotificationModel>>>?

    suspend fun getNewsDetails(
        newsId: Int
    ): Call<Calling<NewsModel>>?
}
