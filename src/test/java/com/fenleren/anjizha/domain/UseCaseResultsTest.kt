/*
 * Checks how the use-case layer turns server replies into Results, and how it picks the start
 * screen from stored visitor, onboarding and login state. The first test points the shared
 * ServerSettings.baseUrl at a local HttpServer stub and then at a closed port, and creates each
 * UseCaseImpl after the URL is set. The second test walks one UseCaseImpl through the visitor,
 * onboarding, logout and login steps in order, because each route depends on the state the step
 * before left behind.
 */
package com.fenleren.anjizha.domain

import com.fenleren.anjizha.AppTestBase
import com.fenleren.domain.core.casesHandler.Results
import com.fenleren.domain.gateways.serverGateways.ServerSettings
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.enums.EStartRoute
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.net.InetSocketAddress
import java.net.ServerSocket

class UseCaseResultsTest : AppTestBase() {

    @Test
    fun resultsMapping() = runBlocking {
        val u = UseCaseImpl()
        assertEquals(Results.Success(null), u.checkPhone(CC, newPhone(), ""))
        assertEquals(Results.Error("The code is not correct"), u.confirmPhone(CC, newPhone(), "0000"))
        assertEquals(Results.Error("Unauthenticated"), u.getOrderList("new", 1))

        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val body = """{"mainCode":0,"code":403,"data":null,"message":"","error":"Blocked"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        http.start()
        ServerSettings.baseUrl = "http://127.0.0.1:${http.address.port}/"
        try {
            assertEquals(Results.Error("Blocked"), UseCaseImpl().getNews(1))
        } finally {
            http.stop(0)
        }

        // Port 0 asks for any free port, and the socket closes at once, so nothing listens there
        // and the call cannot connect.
        ServerSettings.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        val offline = UseCaseImpl().getNews(1)
        assertFalse((offline as Results.Error).message.isNullOrBlank())
    }

    @Test
    fun startRoute() {
        val u = UseCaseImpl()
        u.setVisitor()
        assertEquals(EStartRoute.BOARDING_ROUTE, u.getStartRoute())
        u.completeOnBoarding()
        assertEquals(EStartRoute.HOME_ROUTE, u.getStartRoute())
        assertEquals("", u.getUserToken())
        u.clearUserInfo()
        assertEquals(EStartRoute.LOGIN_ROUTE, u.getStartRoute())
        val user = logIn()
        assertEquals(user.token, u.getUserToken())
        assertEquals(EStartRoute.HOME_ROUTE, u.getStartRoute())
    }
}
