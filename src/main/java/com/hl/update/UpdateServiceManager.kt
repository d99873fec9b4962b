/*
 * Hands out the shared update service, asserting that getInstance gave non-null.
 */
package com.hl.update

class UpdateServiceManager {
    companion object {
        fun getUpdateServer(): UpdateService = UpdateServiceImpl.getInstance()!!
    }
}
