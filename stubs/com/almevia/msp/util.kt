// Stand-in for the host mediation SDK's logger (com.almevia.msp.util), which no registry serves: it prints.
package com.almevia.msp.util

object Logger {
    fun info(message: String) = println("[msp] $message")
    fun warning(message: String) = println("[msp] WARNING $message")
}
