package cons

import com.jallalia.lib.cons.ServerEndpoint
import java.net.URI

/**
 * The host table: the address of every service the app talks to. Each starts on the backend that
 * the chat.backend setting names (see ServerEndpoint), the websockets on the port after its port;
 * HttpCons replaces the short, offline, socket, long-service, web, entrance and SaaS ones from the
 * server info and the entrance lists.
 */
object BHttpCons {
    private val BACKEND = ServerEndpoint.getDefaultUrl()
    // 长连接与旧IM websocket在后端端口的下一个端口
    private val BACKEND_WS = URI(BACKEND).let { "ws://${it.host}:${it.port + 1}" }

    var HTTP_GET_WEB_ADDR = "$BACKEND/web"
    var HTTP_GET_WEBSOCKET_ADDR = "$BACKEND_WS/im"
    var HTTP_GET_SHORT_ADDR = "$BACKEND/short"
    var HTTP_GET_OFFLINE_ADDR = "$BACKEND/offline"
    var HTTP_GET_ALIPAY_ADDR = "$BACKEND/alipay"
    var HTTP_GET_OURPAY_ADDR = "$BACKEND/ourpay"
    var HTTP_GET_OPENAPI_ADDR = "$BACKEND/openapi"
    var HTTP_GET_SX_ADDR = "$BACKEND/sx"
    var HTTP_GET_UNION_ADDR = "$BACKEND/union"
    var HTTP_GET_GAME_ADDR = "$BACKEND/game"
    var HTTP_GET_ANALYSIS_ADDR = "$BACKEND/analysis"
    var HTTP_GET_SM_ADDR = "$BACKEND/sm"
    var HTTP_GET_LONG_SERVICE_ADDR = "$BACKEND_WS/long"

    // 入口与SaaS接口的当前地址
    var HTTP_GET_ENTRANCE_ADD = BACKEND
    var HTTP_GET_SASS_ADD = BACKEND

    // short地址列表，请求失败时依次切换
    var HTTP_SHORT_SERVICES: Array<String> = arrayOf(HTTP_GET_SHORT_ADDR)

    // 云端IP列表文件地址
    var CLOUD_FILE_SERVICE: List<String> = listOf(ServerEndpoint.DEFAULT_IP_LIST_URL)
}
