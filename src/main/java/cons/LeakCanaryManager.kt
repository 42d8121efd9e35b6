package cons

import android.app.Application

/**
 * The LeakCanary hook. Leak detection is not part of this build, so install does nothing.
 */
class LeakCanaryManager private constructor() {
    companion object {
        private val instance = LeakCanaryManager()
        fun getInstance(): LeakCanaryManager = instance
    }

    fun install(app: Application) {
    }
}
