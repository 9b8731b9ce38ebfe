package unnamed

import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.Serializable
import org.jupnp.DefaultUpnpServiceConfiguration
import org.jupnp.UpnpService
import org.jupnp.UpnpServiceImpl
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder
import org.jupnp.model.DefaultServiceManager
import org.jupnp.model.meta.DeviceDetails
import org.jupnp.model.meta.DeviceIdentity
import org.jupnp.model.meta.LocalDevice
import org.jupnp.model.meta.LocalService
import org.jupnp.model.types.UDADeviceType
import org.jupnp.model.types.UDN
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode
import org.jupnp.support.contentdirectory.ContentDirectoryException
import org.jupnp.support.contentdirectory.DIDLParser
import org.jupnp.support.model.BrowseFlag
import org.jupnp.support.model.BrowseResult
import org.jupnp.support.model.DIDLContent
import org.jupnp.support.model.DIDLObject
import org.jupnp.support.model.Res
import org.jupnp.support.model.SortCriterion
import org.jupnp.support.model.container.Container
import org.jupnp.support.model.item.Item
import org.jupnp.util.MimeType

/**
 * The service behind the /api/dlna routes: the dlna_enabled setting and the UPnP media server (jupnp) that it
 * switches on and off. The server's ContentDirectory is [MediaDirectory], over [media]'s index; [tickets] are
 * the /media/stream tickets of the app's HTTP server, which serves the items.
 */
class DlnaService(@JvmField val settings: AppConfig, private val media: MediaService, private val tickets: TokenStore) {
    @JvmField val active = AtomicBoolean(false)
    @Volatile private var upnp: UpnpService? = null

    /** The renderers (MediaRenderer devices) that the UPnP registry has found on the network, by name. */
    fun clients(): List<String> =
        upnp?.registry?.getDevices(UDADeviceType("MediaRenderer"))?.map { it.details.friendlyName }.orEmpty()

    fun status(): DlnaStatus = DlnaStatusTask(this).invoke() as DlnaStatus

    /** Stores the switch (the setting is the string "true" or "false") and starts or stops the media server. */
    fun setEnabled(enabled: Boolean): DlnaStatus {
        settings.prefs.edit().putString("dlna_enabled", enabled.toString()).apply()
        AppLog.info("DlnaService", "DLNA ${if (enabled) "开启" else "关闭"}")
        setRunning(enabled)
        return status()
    }

    /** Starts the media server, a MediaServer device with a ContentDirectory, or shuts it down. */
    @Synchronized
    fun setRunning(on: Boolean) {
        if (on == (upnp != null)) return
        if (!on) {
            active.set(false)
            upnp?.shutdown()
            upnp = null
            return
        }
        // false: no Android runtime check, as the app brings jupnp's Jetty transport itself.
        val service = UpnpServiceImpl(object : DefaultUpnpServiceConfiguration(0, 0, false) {}).apply { startup() }
        @Suppress("UNCHECKED_CAST")
        val directory = AnnotationLocalServiceBinder().read(AbstractContentDirectoryService::class.java) as LocalService<AbstractContentDirectoryService>
        directory.manager = object : DefaultServiceManager<AbstractContentDirectoryService>(directory, AbstractContentDirectoryService::class.java) {
            override fun createServiceInstance() =
                MediaDirectory(media, tickets, settings.port) { service.router.getActiveStreamServers(null).first().address.hostAddress }
        }
        service.registry.addDevice(LocalDevice(DeviceIdentity(UDN(UUID.randomUUID())), UDADeviceType("MediaServer", 1), DeviceDetails("garmevel"), directory))
        upnp = service
        active.set(true)
    }
}

/**
 * The media server's ContentDirectory: "0" holds a container for each media type, and each container the
 * indexed items of its type, whose resource is a /media/stream ticket URL on [host] and the app's [port].
 */
class MediaDirectory(private val media: MediaService, private val tickets: TokenStore, private val port: Int, private val host: () -> String) :
    AbstractContentDirectoryService() {
    override fun browse(objectID: String, browseFlag: BrowseFlag, filter: String?, firstResult: Long, maxResults: Long, orderby: Array<SortCriterion>?): BrowseResult {
        val type = MediaType.fromValue(objectID)
        if (type == null && objectID != "0") throw ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT)
        val didl = DIDLContent()
        if (browseFlag == BrowseFlag.METADATA) {
            didl.addContainer(if (type == null) Container("0", "-1", "garmevel", null, DIDLObject.Class("object.container"), MediaType.entries.size) else container(type))
            return BrowseResult(DIDLParser().generate(didl), 1, 1)
        }
        val children: List<Any> = if (type == null) MediaType.entries else media.queryMedia(type)
        // Tickets are issued for the requested page only.
        val page = children.drop(firstResult.toInt()).let { if (maxResults > 0) it.take(maxResults.toInt()) else it }
        @Suppress("UNCHECKED_CAST")
        page.forEach { if (it is MediaType) didl.addContainer(container(it)) else didl.addItem(item(type!!, it as Map<String, Any?>)) }
        return BrowseResult(DIDLParser().generate(didl), page.size.toLong(), children.size.toLong())
    }

    private fun container(type: MediaType) =
        Container(type.value, "0", type.value, null, DIDLObject.Class("object.container"), media.loadItems(type).size)

    private fun item(type: MediaType, row: Map<String, Any?>): Item {
        val url = "http://${host()}:$port/media/stream?ticket=${URLEncoder.encode(tickets.issueToken(row["path"] as String), "UTF-8")}"
        return Item("${type.value}/${row["id"]}", type.value, row["title"] as String? ?: row["name"] as String, null, DIDLObject.Class("object.item.${type.value}Item"))
            .apply { addResource(Res(MimeType.valueOf(row["mime"] as String? ?: "application/octet-stream"), row["size"] as Long, url)) }
    }
}

@Serializable
data class DlnaStatus(val enabled: Boolean, val running: Boolean, val hasClients: Boolean, val clients: List<String>)
