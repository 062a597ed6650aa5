/*
 * Sits between callers and a Repository, and nearly every method forwards its arguments to the
 * matching repository call and turns the reply into a Results with transform. A few synchronous
 * methods cover locally kept state instead (start route, onboarding, language, token, visitor,
 * user info), and they return the repository's value as is, without transform. The phone
 * confirmation, registration and provider login methods store the returned user through
 * setUserLogged inside onSuccess. The unread-message fetch caches its data the same way, so the
 * cached getters reflect only what an earlier fetch stored.
 */
package com.fenleren.domain.useCases

import com.fenleren.domain.core.casesHandler.Results
import com.fenleren.domain.core.casesHandler.ServicesTransform.transform
import com.fenleren.domain.repositories.Repository
import com.fenleren.domain.repositories.RepositoryImpl
import com.fenleren.entities.base.PaginationModel
import com.fenleren.entities.enums.EStartRoute
import com.fenleren.entities.models.ChatModel
import com.fenleren.entities.models.ChatSearchModel
import com.fenleren.entities.models.MessagesModel
import com.fenleren.entities.models.NewsModel
import com.fenleren.entities.models.NotificationModel
import com.fenleren.entities.models.OrderModel
import com.fenleren.entities.models.ServiceTermsModel
import com.fenleren.entities.models.SocialAccountModel
import com.fenleren.entities.models.TechNumberModel
import com.fenleren.entities.models.UserModel
import java.io.File

/**
 * The repository defaults to a new RepositoryImpl for each instance, but any Repository can be
 * passed through the constructor, and every method then goes through that one object.
 */
class UseCaseImpl (private val repository: Repository = RepositoryImpl()): UseCase{

    /**
     * This call is synchronous and not wrapped by transform, so the route is whatever the
     * repository decides.
     */
    override fun getStartRoute(): EStartRoute =
        repository.getStartRoute()


    override fun completeOnBoarding() =
        repository.completeOnBoarding()

    override suspend fun checkPhone(
        countryCode: String, phone: String, signatures: String
    ): Results<Any>  =
        repository.checkPhone(countryCode, phone, signatures).transform()

    override suspend fun confirmPhone(
        countryCode: String, currentPhone: String, code: String
    ): Results<UserModel> {
        // The repository method is confirmCode, not confirmPhone. Inside onSuccess the user is
        // null-checked before setUserLogged, so a reply that carries no user leaves the stored
        // login unchanged, and the Results is returned whether or not anything was stored.
        return repository.confirmCode(countryCode, currentPhone, code).transform()
            .onSuccess { it?.let { data -> repository.setUserLogged(data) }
            }
    }


    override suspend fun register(
        countryCode: String, currentPhone: String, name: String,
        providerType: String?, socialId: String?
    ): Results<UserModel> {
        // Unlike confirmPhone and loginWithProviders, the value is handed straight to
        // setUserLogged with no null check.
        return repository.register(countryCode, currentPhone, name, providerType, socialId).transform().onSuccess {
            repository.setUserLogged(it)
        }
    }

    /**
     * This has the same argument order and shape as checkPhone. Only the repository endpoint
     * differs.
     */
    override suspend fun resendCode(
        countryCode: String, currentPhone: String, signatures: String
    ): Results<Any> =
        repository.resendCode(countryCode, currentPhone, signatures).transform()

    /**
     * This is synchronous local clearing, with no network result to transform.
     */
    override fun clearUserInfo() =
        repository.clearUserInfo()


    override suspend fun getUnreadMessageAndBanner() =
        repository.getUnreadMessageAndBanner().transform().onSuccess { it?.let(repository::cachingUnreadMessage) }

    override fun getCachedUnreadMessage() = repository.getCachedUnreadMessage()

    override suspend fun getHomeService(currentPage: Int) =
        repository.getHomeService(currentPage).transform()

    override suspend fun getSubCategoryService(parentCategoryId: Int, currentPage: Int) =
        repository.getSubCategoryService(parentCategoryId, currentPage).transform()

    /**
     * The repository takes the search name before the page, which is the reverse of this method's
     * parameter order. Swapping them would not compile, because one is Int and the other String.
     */
    override suspend fun getEmployee(currentPage: Int, searchedName: String) =
        repository.getEmployee(searchedName, currentPage).transform()

    override suspend fun searchInHome(query: String) =
        repository.searchInHome(query).transform()

    override suspend fun requestService(targetId: Int, type: String) =
        repository.requestService(targetId,type).transform()

    override suspend fun getMessages(currentPage: Int) =
        repository.getMessages(currentPage).transform()

    override fun getSelectedLanguage() : String =
        repository.getSelectedLanguage()

    override suspend fun getChatHistory(currentPage: Int, requestId: Int) =
        repository.getChatHistory(currentPage, requestId).transform()

    override fun getUserToken(): String  =
        repository.getUserToken()

    /**
     * The File is passed through untouched. Reading and uploading it happen in the repository.
     */
    override suspend fun uploadImageForChat(image: File) =
        repository.uploadImageForChat(image).transform()

    override suspend fun getBanks() =
        repository.getBanks().transform()

    override suspend fun payWithVisa(id: Int) = repository.payWithVisa(id).transform()

    /**
     * All seven parameters are Strings and are forwarded by position, so putting two of them in
     * the wrong order would still compile and send wrong fields. Keep this order matched to the
     * repository signature.
     */
    override suspend fun refundRequest(
        orderId: String,
        phone: String,
        date: String,
        empId: String,
        empName: String,
        subject: String,
        notes: String
    ): Results<Any> =
        repository.refundRequest(orderId, phone, date, empId, empName, subject, notes)
        .transform()

    /**
     * All five arguments are Strings forwarded by position. The order here (name, id, phone,
     * subject, notes) must match the repository parameter for parameter.
     */
    override suspend fun makeComplain(
        empName: String,
        empId: String,
        userPhone: String,
        subject: String,
        notes: String
    ): Results<Any> =
        repository.makeComplain(empName, empId, userPhone, subject, notes).transform()


    /**
     * The three files may be null and are forwarded as given. Password and rePassword are both
     * sent on without being compared in this method.
     */
    override suspend fun regAsProvider(empName: String, profileFile: File?, nationalIdFile: File?,
                                       cvFile: File?, bankName: String, accountNumber: String,
                                       email: String, phone: String, iban: String, password: String,
                                       rePassword: String): Results<Any> {
           return repository.regAsProvider(empName, profileFile, nationalIdFile, cvFile,
                                           bankName, accountNumber, email, phone, iban, password, rePassword)
                    .transform()
        }

    override suspend fun aboutAppInfo(): Results<String> =
        repository.aboutAppInfo().transform()

    override suspend fun getTermsAndConditions(): Results<String> =
        repository.getTermsAndConditions().transform()

    override suspend fun contactUs(
        name: String,
        email: String,
        phone: String,
        message: String,
        subject: String
    ): Results<Any> =
        repository.contactUs(name, email, phone, message, subject).transform()

    override suspend fun getTechNumbers(): Results<List<TechNumberModel>> =
        repository.getTechNumbers().transform()

    override suspend fun sendSmsForChangePhone(
        countryCode: String,
        currentPhone: String
    ): Results<Any> =
        repository.sendSmsForChangePhone(countryCode, currentPhone).transform()

    override suspend fun changePhone(
        countryCode: String,
        currentPhone: String,
        code: String
    ): Results<Any> =
        repository.changePhone(countryCode, currentPhone, code).transform()

    override suspend fun getNews(currentPage: Int): Results<PaginationModel<NewsModel>> =
        repository.getNews(currentPage).transform()

    override suspend fun cancelRequest(requestId: Int): Results<Any> =
        repository.cancelRequest(requestId).transform()

    override suspend fun getOrderList(
        status: String,
        currentPage: Int
    ): Results<PaginationModel<OrderModel>> =
        repository.getOrderList(status, currentPage).transform()

    override suspend fun finishOrder(requestId: Int): Results<Any> =
        repository.finishOrder(requestId).transform()


    /**
     * The receipt file may be null. Both the bank id and the bank name are forwarded, and the
     * ordering of the three Strings must match the repository.
     */
    override suspend fun bankTransfer(
        orderId: Int,
        bankId: Int,
        name: String,
        bankName: String,
        receiptFile: File?,
        account: String
    ): Results<Any> =
        repository.bankTransfer(
            orderId, bankId, name, bankName, receiptFile, account
        ).transform()

    override suspend fun searchInChat(
        requestId: Int,
        query: String
    ): Results<List<ChatSearchModel>> =
        repository.searchInChat(requestId, query).transform()

    /**
     * The loadedPage argument is passed with requestId first, in the same order the repository
     * takes them.
     */
    override suspend fun getChatFromPage(
        requestId: Int,
        loadedPage: Int
    ): Results<List<ChatModel>> =
        repository.getChatFromPage(requestId, loadedPage).transform()

    override suspend fun rateRequest(
        requestId: Int,
        comment: String,
        rating: Float
    ): Results<Any> =
        repository.rateRequest(requestId, comment, rating).transform()


    override suspend fun getOrderDetails(orderId: Int) =
        repository.getOrderDetails(orderId).transform()

    /**
     * The change is stored through the repository without any network result, and
     * getSelectedLanguage reads it back.
     */
    override fun changeLanguage(value: String) =
        repository.changeLanguage(value)

    override suspend fun changeEmp(requestId: Int): Results<Any> =
        repository.changeEmp(requestId).transform()

    /**
     * userId may be null. As in confirmPhone, the user is stored only when the success value is
     * non-null.
     */
    override suspend fun loginWithProviders(
        userId: String?,
        provider: String
    ): Results<UserModel> =
        repository.loginWithProviders(userId, provider).transform()
            .onSuccess { it?.let { data -> repository.setUserLogged(data) } }

    /**
     * The token is handed to the repository synchronously, and nothing is returned to check.
     */
    override fun saveFireBaseToken(token: String) =
        repository.saveFireBaseToken(token)

    override suspend fun getServiceTerms(
        type: String?,
        targetId: Int
    ): Results<ServiceTermsModel> =
        repository.getServiceTerms(type, targetId).transform()

    override suspend fun getSocialAccounts(): Results<SocialAccountModel> =
        repository.getSocialAccounts().transform()

    override suspend fun getRequestDetails(requestId: Int): Results<MessagesModel> =
        repository.getRequestDetails(requestId).transform()

    override suspend fun getNotifications(currentPage: Int): Results<PaginationModel<NotificationModel>> =
        repository.getNotifications(currentPage).transform()

    /**
     * This is synchronous and returns the repository's value directly.
     */
    override fun setVisitor() = repository.setVisitor()

    /**
     * Only the repository logout is called here. clearUserInfo is a separate method, so this call
     * does not itself clear the locally stored user.
     */
    override suspend fun performLogOut(): Results<Any> =
        repository.performLogOut().transform()

    override suspend fun getNewsDetails(newsId: Int): Results<NewsModel> =
        repository.getNewsDetails(newsId).transform()


}
