package unnamed

import java.net.URLEncoder

/** The Content-Disposition value for a file sent with the given disposition type ("inline", "attachment"). */
fun contentDisposition(header: String, filename: String): String {
  // This is the ASCII fallback for the plain filename parameter. Quotes, backslashes and
  // anything outside printable ASCII become '_', and a blank result becomes "download".
  val ascii = filename.map { if (it.code in 0x20..0x7e && it != '"' && it != '\\') it else '_' }
    .joinToString("")
    .ifBlank { "download" }
  // URLEncoder turns spaces into '+', but filename* needs %20. For example, "a b.txt" gives
  // "a%20b.txt".
  val encoded = URLEncoder.encode(filename, "UTF-8").replace("+", "%20")
  return "$header; filename=\"$ascii\"; filename*=UTF-8''$encoded"
}
