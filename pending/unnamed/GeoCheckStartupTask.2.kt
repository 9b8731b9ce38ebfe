package unnamed

import com.garmevel.service.BackendService

internal suspend fun launchBackgroundTask(backendService: BackendService) {
    BackendService.runBackgroundTask(backendService)
}

internal suspend fun launchScheduledTask(backendService: BackendService) {
    BackendService.runScheduledTask(backendService)
}

internal suspend fun launchMaintenanceTask(backendService: BackendService) {
    BackendService.runMaintenanceTask(backendService)
}
