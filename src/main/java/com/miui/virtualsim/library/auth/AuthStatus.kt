package com.miui.virtualsim.library.auth

/**
 * The outcome shown by AuthStatusActivity: status is one of its STATUS_ constants, and message,
 * when given, explains it.
 */
class AuthStatus(val status: Int, val message: String?)
