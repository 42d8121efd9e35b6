package cons

import android.app.Application

/**
 * The DoKit developer panel hook. The panel is not part of this build, so install does nothing.
 */
class DoKitManager private constructor() {
    companion object {
        private val instance = DoKitManager()
        fun getInstance(): DoKitManager = instance
    }

    fun install(app: Application) {
    }
}
