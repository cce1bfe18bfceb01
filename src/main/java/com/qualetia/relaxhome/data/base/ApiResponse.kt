package com.qualetia.relaxhome.data.base

import retrofit2.Response

/**
 * The outcome of one ContentApi call.
 */
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: Throwable): ApiErrorResponse<T> = ApiErrorResponse(error.message ?: error.toString())

        fun <T> create(response: Response<T>): ApiResponse<T> {
            val body = response.body()
            return when {
                !response.isSuccessful -> ApiErrorResponse(response.errorBody()?.string()?.ifEmpty { null } ?: response.message())
                body == null -> ApiEmptyResponse()
                else -> ApiSuccessResponse(body)
            }
        }
    }
}

/**
 * A successful response with no body, such as 204.
 */
class ApiEmptyResponse<T> : ApiResponse<T>()

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

data class ApiErrorResponse<T>(val errorMessage: String) : ApiResponse<T>()
