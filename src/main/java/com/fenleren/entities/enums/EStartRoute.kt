/*
 * The three possible start destinations, returned by UseCase.getStartRoute.
 */
package com.fenleren.entities.enums

enum class EStartRoute {
    BOARDING_ROUTE,
    LOGIN_ROUTE,
    HOME_ROUTE
}
