/*
 * Declares every REST call the app makes as Retrofit methods, with paths relative to
 * ServerSettings.baseUrl. The systemApi getter builds the implementation, and its interceptor adds
 * Accept-Language and, for a stored user, the bearer token, so no method takes a token. Each
 * method returns an unstarted Call whose body Gson parses into a Calling envelope around the typed
 * data. Form posts send named fields or a FieldMap. Multipart posts take a PartMap whose values
 * must already be RequestBody objects, which PartsAsTheyAre passes on unchanged. Paged lists take
 * a page number and answer with a PaginationModel.
 */
package com.fenleren.domain.gateways.serverGateways

import com.fenleren.entities.base.Calling
import com.fenleren.entities.base.PaginationModel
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

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The app's REST server, relative to ServerSettings.baseUrl. Every answer is a Calling envelope.
 */
interface SystemApi {

    /**
     * The country code and the number go as separate fields. The answer's data is left untyped as
     * Any, so only the envelope is read.
     */
    @FormUrlEncoded
    @POST("auth/check-phone")
    fun checkPhone(
        @Field("country_code") countryCode: String,
        @Field("phone") phone: String,
        @Field("signature") signature: String
    ): Call<Calling<Any>>

    /** data is null for a phone with no account yet. */
    @FormUrlEncoded
    @POST("auth/confirm-code")
    fun confirmCode(
        @Field("country_code") countryCode: String,
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("device_identifier") deviceIdentifier: String,
        @Field("device_token") deviceToken: String
    ): Call<Calling<UserModel>>

    /**
     * Sends the same three fields as checkPhone.
     */
    @FormUrlEncoded
    @POST("auth/resend-code")
    fun resendCode(
        @Field("country_code") countryCode: String,
        @Field("phone") phone: String,
        @Field("signature") signature: String
    ): Call<Calling<Any>>

    @FormUrlEncoded
    @POST("auth/register")
    fun register(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<UserModel>>

    /** data is null when no user is linked to the provider id. */
    @FormUrlEncoded
    @POST("auth/login-providers")
    fun loginWithProviders(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<UserModel>>

    /**
     * The Authorization header is read from the stored user at send time, so a call made after
     * userData is cleared goes out without it.
     */
    @FormUrlEncoded
    @POST("auth/logout")
    fun performLogOut(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<Any>>

    /**
     * The currentPhone parameter is sent under the field name "phone".
     */
    @FormUrlEncoded
    @POST("auth/change-phone/send-code")
    fun sendSmsForChangePhone(
        @Field("country_code") countryCode: String,
        @Field("phone") currentPhone: String
    ): Call<Calling<Any>>

    /**
     * Takes the code that came after sendSmsForChangePhone, together with the country code and
     * phone.
     */
    @FormUrlEncoded
    @POST("auth/change-phone")
    fun changePhone(
        @Field("country_code") countryCode: String,
        @Field("phone") phone: String,
        @Field("code") code: String
    ): Call<Calling<Any>>

    /**
     * The unread count and the banner arrive in one answer, as the same model that CacheGateWay
     * persists.
     */
    @GET("home/unread")
    fun getUnreadMessageAndBanner(): Call<Calling<UnreadMessageModel>>

    /**
     * currentPage is sent as the "page" query parameter; the answer's items are wrapped in a
     * PaginationModel.
     */
    @GET("home/services")
    fun getHomeService(@Query("page") currentPage: Int): Call<Calling<PaginationModel<HomeServiceModel>>>

    /**
     * Pages the same way as getHomeService, with the parent id as an extra query parameter.
     */
    @GET("home/sub-services")
    fun getSubCategoryService(
        @Query("parent_id") id: Int,
        @Query("page") currentPage: Int
    ): Call<Calling<PaginationModel<SubServiceModel>>>

    /**
     * Unpaged: all matches come back as a plain List.
     */
    @GET("home/search")
    fun searchInHome(@Query("query") query: String): Call<Calling<List<SearchHomeModel>>>

    /**
     * Retrofit sends an empty searchedName as "name=" rather than dropping the parameter.
     */
    @GET("employees")
    fun getEmployee(
        @Query("name") searchedName: String,
        @Query("page") currentPage: Int
    ): Call<Calling<PaginationModel<EmployeeModel>>>

    @GET("news")
    fun getNews(@Query("page") currentPage: Int): Call<Calling<PaginationModel<NewsModel>>>

    /**
     * Returns one NewsModel, chosen by id.
     */
    @GET("news/details")
    fun getNewsDetails(@Query("id") id: Int): Call<Calling<NewsModel>>

    /** type is "service", "question", "employee" or "news"; id is the target of that type. */
    @FormUrlEncoded
    @POST("requests/create")
    fun requestService(
        @Field("id") id: Int,
        @Field("type") type: String
    ): Call<Calling<CreationServiceModel>>

    /**
     * Returns the user's requests, paged. Each MessagesModel carries its current chat room id.
     */
    @GET("requests")
    fun getMessages(@Query("page") currentPage: Int): Call<Calling<PaginationModel<MessagesModel>>>

    @GET("requests/details")
    fun getRequestDetails(@Query("id") id: Int): Call<Calling<MessagesModel>>

    /**
     * Each of these request actions sends only the request id as a form field.
     */
    @FormUrlEncoded
    @POST("requests/cancel")
    fun cancelRequest(@Field("id") id: Int): Call<Calling<Any>>

    @FormUrlEncoded
    @POST("requests/finish")
    fun finishOrder(@Field("id") id: Int): Call<Calling<Any>>

    @FormUrlEncoded
    @POST("requests/change-employee")
    fun changeEmp(@Field("id") id: Int): Call<Calling<Any>>

    /**
     * Retrofit form-encodes the Float with toString, so four stars goes out as "4.0".
     */
    @FormUrlEncoded
    @POST("requests/rate")
    fun rateRequest(
        @Field("id") id: Int,
        @Field("comment") comment: String,
        @Field("rating") rating: Float
    ): Call<Calling<Any>>

    /** Newest messages first. */
    @GET("chat/history")
    fun getChatHistory(
        @Query("page") currentPage: Int,
        @Query("id") id: Int
    ): Call<Calling<PaginationModel<ChatModel>>>

    /**
     * Unlike getChatHistory, the answer is a bare list for one page rather than a PaginationModel.
     */
    @GET("chat/page")
    fun getChatFromPage(
        @Query("id") id: Int,
        @Query("page") loadedPage: Int
    ): Call<Calling<List<ChatModel>>>

    /**
     * Each hit carries the history page it lies on, as ChatSearchModel.pageNumber.
     */
    @GET("chat/search")
    fun searchInChat(
        @Query("id") id: Int,
        @Query("query") query: String
    ): Call<Calling<List<ChatSearchModel>>>

    /** Part "file" with a filename in its name. */
    @Multipart
    @POST("chat/upload")
    fun uploadImageForChat(@PartMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<UploadChatModel>>

    /**
     * status is sent as given, as a query string.
     */
    @GET("orders")
    fun getOrderList(
        @Query("status") status: String,
        @Query("page") currentPage: Int
    ): Call<Calling<PaginationModel<OrderModel>>>

    @GET("orders/details")
    fun getOrderDetails(@Query("id") id: Int): Call<Calling<OrderDetailsModel>>

    /**
     * The answer carries the URL for completing the payment.
     */
    @FormUrlEncoded
    @POST("orders/pay")
    fun payWithVisa(
        @Field("payment_type") paymentType: String,
        @Field("id") id: Int
    ): Call<Calling<PaymentUrlModel>>

    /**
     * Every value in the map must be a RequestBody. PartsAsTheyAre casts each one, so any other
     * value fails with a ClassCastException when the request is created.
     */
    @Multipart
    @POST("orders/bank-transfer")
    fun bankTransfer(@PartMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<Any>>

    /**
     * Unpaged list of banks.
     */
    @GET("banks")
    fun getBanks(): Call<Calling<List<BanksModel>>>

    /**
     * These three form posts each take their fields as a map of names to values.
     */
    @FormUrlEncoded
    @POST("refund")
    fun refundRequest(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<Any>>

    @FormUrlEncoded
    @POST("complaint")
    fun makeComplain(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<Any>>

    @FormUrlEncoded
    @POST("contact-us")
    fun contactUs(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<Any>>

    /**
     * Multipart like bankTransfer, so the same RequestBody rule holds.
     */
    @Multipart
    @POST("provider-registration")
    fun regAsProvider(@PartMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<Any>>

    /** data is HTML. */
    @GET("settings/about")
    fun aboutAppInfo(): Call<Calling<String>>

    /** data is HTML. */
    @GET("settings/terms")
    fun getTermsAndConditions(): Call<Calling<String>>

    /**
     * Returns a single object, not a list.
     */
    @GET("settings/social")
    fun getSocialAccounts(): Call<Calling<SocialAccountModel>>

    @GET("settings/tech-numbers")
    fun getTechNumbers(): Call<Calling<List<TechNumberModel>>>

    /** Query "id", and "type" when given. */
    @GET("service-terms")
    fun getServiceTerms(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Call<Calling<ServiceTermsModel>>

    /**
     * Notifications, paged by number like the other lists.
     */
    @GET("notifications")
    fun getNotifications(@Query("page") currentPage: Int): Call<Calling<PaginationModel<NotificationModel>>>
}
