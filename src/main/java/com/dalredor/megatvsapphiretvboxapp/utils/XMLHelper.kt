/*
 * Downloads the XMLTV guide of the repository's active EPG source over HTTP and parses it as a
 * stream with SAX, with this class itself acting as the content handler. get() chooses the URL,
 * opens the connection, follows at most one manual 301/302 redirect and starts the parse.
 * startElement builds a programme object from the start, stop and channel attributes, characters
 * collects element text, and endElement fills in title and desc and stores finished programmes.
 * Finished programmes go to the repository once more than 10000 have been counted; the ones left
 * over stay in the list that getPostsList returns.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass

import android.content.Context
import android.content.SharedPreferences

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

import javax.xml.parsers.SAXParserFactory

import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

class XMLHelper : DefaultHandler() {

    var TAG = "XMLHelper"
    /**
     * Stays empty when there is no active EPG source, and then get() skips the download.
     */
    private var URL_MAIN = ""
    private var loginPreferencesAfterLogin: SharedPreferences? = null
    private var context: Context? = null
    /**
     * Holds every completed programme that has not yet been accepted by the repository, and is
     * shared by endElement, startElement and getPostsList.
     */
    private val programmes: ArrayList<XMLTVProgrammePojo> = ArrayList()
    /**
     * Counts the programmes added since the last hand-off to the repository, not the list size, so
     * a failed hand-off does not shrink the list.
     */
    private var testing_index = 0
    /**
     * A single formatter shared by start and stop parsing: stop uses whichever formatter get() or
     * the latest start attribute assigned.
     */
    var dateTimeFormat: SimpleDateFormat? = null
    /**
     * The programme currently being built, non-null only between a programme start tag and its end
     * tag.
     */
    private var programme: XMLTVProgrammePojo? = null
    /**
     * True from an element's start tag until the next end tag, so whitespace after a closing tag
     * is not collected.
     */
    var currTag = false
    var currTagVal: String = ""

    /**
     * The active source's idAuto, written onto every programme; it stays "0" when no source is
     * found.
     */
    private var source_ref = "0"

    /**
     * Returns the live list, not a copy, so a later parse or hand-off changes what the caller
     * holds.
     */
    fun getPostsList(): ArrayList<XMLTVProgrammePojo> {
        return programmes
    }

    /**
     * SAX may split one text node across several calls, so the chunks are appended rather than
     * assigned.
     */
    override fun characters(ch: CharArray?, start: Int, length: Int) {
        if (currTag)
            try {
                currTagVal += String(ch!!, start, length)
            } catch (e: Exception) {
                // If the characters array is null, the !! throws and the text gathered so far is
                // dropped.
                currTagVal = ""
            }
    }

    override fun endElement(uri: String?, localName: String, qName: String?) {
        currTag = false
        if (programme != null) {
            // Runs at every end tag inside a programme, so a title or desc closing sets the same
            // source_ref again.
            programme!!.setSourceRef(source_ref)
        }
        if (localName.equals("title", ignoreCase = true)) {
            if (programme != null) programme!!.setTitle(currTagVal)
        } else if (localName.equals("desc", ignoreCase = true)) {
            if (programme != null) programme!!.setDesc(currTagVal)
        } else if (localName.equals("programme", ignoreCase = true)) {

            programmes.add(programme!!)
            testing_index++
            // Hand the collected programmes to the repository in batches
            if (testing_index > 10000) {
                testing_index = 0
                // The list is cleared only when the repository reports success; otherwise it keeps
                // growing and is offered again after another 10001 programmes.
                if (Common.repo?.addEPGTesting2(programmes)!!) {
                    programmes.clear()
                }
            }
            // Clearing the reference makes later title or desc tags outside a programme leave no
            // trace.
            programme = null
        }
    }

    /**
     * Blocking network and parse work; any failure is only logged, and the running flag is left
     * true when it returns.
     */
    fun get(context: Context) {
        this.context = context
        try {
            AppConst.XML_Process_running = true
            loginPreferencesAfterLogin = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            dateTimeFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            val myCustomRepositoryClass: MyCustomRepositoryClass? = Common.repo
            val myEPG = myCustomRepositoryClass?.getActiveEPGSource()

            // Only the first entry of the active sources is used.
            if (myEPG != null && !myEPG.isEmpty()) {
                // Store epgurl safely with a default value
                URL_MAIN = myEPG[0].epgurl ?: ""
                source_ref = myEPG[0].idAuto.toString()
            }

            if (URL_MAIN != null && URL_MAIN.length > 0) {
                val url = URL(this.URL_MAIN)
                var connection = url.openConnection() as HttpURLConnection
                // With automatic redirects turned off, reading responseCode exposes a 301/302 so
                // the Location header can be read.
                connection.instanceFollowRedirects = false
                connection.requestMethod = "GET"
                connection.setRequestProperty("Accept", "application/xml")
                connection.setRequestProperty("User-Agent", "AndroidApp/1.0")
                // Reading responseCode sends the request, so the later connect() only matters for
                // the redirected connection.
                val responseCode = connection.responseCode
                // Follow a single redirect by hand
                if((responseCode == HttpURLConnection.HTTP_MOVED_PERM) ||
                    (responseCode == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    val newUrl = connection.getHeaderField("Location")
                    SmartersLog.d(TAG, "Redirecting to: $newUrl")
                    connection.disconnect()
                    connection = URL(newUrl).openConnection() as HttpURLConnection
                    connection.setRequestProperty("Accept", "application/xml")
                    connection.setRequestProperty("User-Agent", "AndroidApp/1.0")
                }
                connection.connect()

                val inputStream: InputStream = connection.inputStream
                try {

                val source = InputSource(inputStream)

                // Forces UTF-8 decoding whatever encoding the document declares.
                source.encoding = "UTF-8"
                val spf = SAXParserFactory.newInstance()
                // The handler reads local names, which SAX only reports for a namespace-aware parser.
                spf.isNamespaceAware = true
                val sp = spf.newSAXParser()
                val xr = sp.xmlReader
                // Do not resolve external entities from the downloaded document
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false)
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                xr.contentHandler = this
                // Parsing drives startElement, characters and endElement in document order; the
                // stream is closed afterwards even when the parse throws.
                xr.parse(source)
                } finally {
                inputStream.close()
                connection.disconnect()
                }
            }

        } catch (e: Exception) {
            // Network, parse and termination exceptions all end up here.
            SmartersLog.e(TAG, "Exception in get() XMLHelper: " + e.message)
        }
    }





    /**
     * Checked at every start tag, so cancellation takes effect at the next element, and any
     * programmes not yet handed off are discarded.
     */
    @Throws(MySAXTerminatorException::class)
    override fun startElement(uri: String?, localName: String, qName: String?, attributes: Attributes?) {
        // Abort the parse when processing has been cancelled
        if (!AppConst.XML_Process_running) {
            SmartersLog.e("loggg", "programs clear:" + programmes.size)
            programmes.clear()
            throw MySAXTerminatorException()
        }
        currTag = true
        // Resets the text buffer for each element, nested ones included, so a parent collects only
        // the text after its last child starts.
        currTagVal = ""
        if (localName == "programme") {
            programme = XMLTVProgrammePojo()
            try {
                var start = false
                var stop = false
                var channel = false
                if (attributes != null && attributes.length != 0) {
                    for (i in 0 until attributes.length) {
                        if (attributes.getLocalName(i) != null) {
                            if (attributes.getLocalName(i).equals("start", ignoreCase = true)) {
                                start = true
                                try {
                                    // Start values are cut to their first 14 characters and parsed
                                    // as yyyyMMddHHmmss, so a trailing time-zone offset after a
                                    // space is dropped and the result is reformatted to the same
                                    // 14-digit form.
                                    val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                                    dateTimeFormat = format
                                    val date = format.parse(
                                        attributes.getValue(i).substring(0, 14)
                                    )?.time
                                    val currDate = dateTimeFormat!!.format(date)
                                    if (programme != null) programme!!.setStart(currDate.toString())
                                } catch (e: Exception) {
                                    // This fallback runs when the value is shorter than 14
                                    // characters or does not parse: "abc def" keeps "abc", and a
                                    // value without a space is stored unchanged.
                                    if (attributes.getValue(i).contains(" ")) {
                                        val temp =
                                            attributes.getValue(i).split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                                .toTypedArray()
                                        if (programme != null) programme!!.setStart(temp[0].toString())
                                    } else {
                                        if (programme != null) programme!!.setStart(attributes.getValue(i))
                                    }
                                }
                            } else if (attributes.getLocalName(i).equals("stop", ignoreCase = true)) {
                                stop = true
                                try {
                                    // If no formatter was assigned yet, the !! on the next line
                                    // throws and the same split-on-space fallback applies.
                                    val date: Long? = dateTimeFormat?.parse(
                                        attributes.getValue(i).substring(0, 14)
                                    )?.time
                                    val currDate = dateTimeFormat!!.format(date)
                                    if (programme != null) programme!!.setStop(currDate.toString())
                                } catch (e: Exception) {
                                    if (attributes.getValue(i).contains(" ")) {
                                        val temp =
                                            attributes.getValue(i).split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                                .toTypedArray()
                                        if (programme != null) programme!!.setStop(temp[0].toString())
                                    } else {
                                        if (programme != null) programme!!.setStop(attributes.getValue(i))
                                    }
                                }
                            } else if (attributes.getLocalName(i).equals("channel", ignoreCase = true)) {
                                channel = true
                                if (programme != null) programme!!.setChannel(attributes.getValue(i))
                            }
                        }
                    }
                }
                // Missing attributes become empty strings rather than staying unset.
                if (!start) {
                    if (programme != null) programme!!.setStart("")
                }
                if (!stop) {
                    if (programme != null) programme!!.setStop("")
                }
                if (!channel) {
                    if (programme != null) programme!!.setChannel("")
                }
            } catch (e: Exception) {
            }
        }
    }


}
