package com.hl.update

class UpdateServiceManager {
    companion object {
        val updateServer: UpdateService
            get() = UpdateServiceImpl.getInstance()!!
    }
}
