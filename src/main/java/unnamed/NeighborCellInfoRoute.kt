package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonArray

/**
 * 触发拉取并返回当前邻区基站信息；拿不到时直接向设备查询。
 */
class NeighborCellInfoRoute(
    private val service: NetworkService
) {
    suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val call = context.context
        // When the on-demand trigger yields null, the device is queried directly.
        val cellInfo = triggerOnDemandOrGetLast(service)
            ?: service.deviceApi.client.fetchNeighborCells()

        // If both sources give null, an empty array is returned instead of null.
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "neighbor_cell_info" to (cellInfo ?: JsonArray(emptyList()))
                )
            )
        )
    }
}
