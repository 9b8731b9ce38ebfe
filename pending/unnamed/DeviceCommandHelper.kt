/*
 * Percent-encodes and percent-decodes URL text, splits an encoded query into name/value pairs,
 * picks a charset, and adjusts a type tree's nullability and collection mutability from
 * per-position qualifiers; its instance methods choose a device plugin. enhanceType and
 * enhanceSimpleType call each other, walking type arguments in order and sharing one running index
 * into qualifiersAt, so each nested type reads the qualifiers at its own pre-order position.
 * resolveDeviceProfile first tries to match a configured id. When the id is blank it calls
 * selectProbes, which scores each plugin through runProbe and keeps the first highest score.
 */
package unnamed

// The rest of DeviceCommandHelper: the goform send (sendCommand, sendWithFallback, resolveCommand) and
// the AP config maps and detectChip are built in src/main/java/unnamed/DeviceCommandHelper.kt.

import kotlinx.serialization.json.JsonElement
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

/**
 * chip24g is read in this file only by getType, which throws for every value.
 */
class DeviceCommandHelper(
  val chip24g: Int,
) : CommandSink, TypeResolver {
  companion object {
    /**
     * Wraps str as a FetchResult with the charset fixed to utf-8; len is passed through as given.
     */
    @JvmStatic fun newResponse(len: Long, str: String, type: String): FetchResult {
      return FetchResult(str, "utf-8", len, true, type, false)
    }

    @JvmStatic fun percentEncode(
      beginIndex: Int,
      endIndex: Int,
      flags: Int,
      str: String,
      unreserved: String,
      plusAsSpace: Boolean
    ): String {
      // 1 -> beginIndex defaults to 0.
      // 2 -> endIndex defaults to str.length.
      // 8 -> plusAsSpace defaults to false.
      // 16 -> Keep '%' without checking for a valid escape after it.
      // 32 -> Leave '+' as it is.
      // 64 -> Escape code points outside ASCII.
      var beginIndex = beginIndex
      var endIndex = endIndex
      var plusAsSpace = plusAsSpace

      // Flags 1, 2 and 8 override the matching arguments, so a caller can pass any placeholder
      // value for an argument it marks as defaulted.
      if (flags.and(1) != 0) {
        beginIndex = 0
      }
      if (flags.and(2) != 0) {
        endIndex = str.length
      }
      if (flags.and(8) != 0) {
        plusAsSpace = false
      }

      val encodeSpaceAsHex = flags.and(16) == 0

      val encodePlus = flags.and(32) == 0

      val encodeUtf8 = flags.and(64) == 0

      // Fast path: scans code points until one needs escaping; if none does, the requested range
      // is returned as a substring and no buffer is allocated.
      var i = beginIndex
      while (i < endIndex) {
        val cp = str.codePointAt(i)
        // A code point passes unchanged only when it is at least 0x20, is not DEL, is ASCII or
        // encodeUtf8 holds, and is absent from unreserved. A '%' also needs plusAsSpace, plus
        // either flag 16 or a valid %XX after it; a '+' also needs flag 32. Characters listed in
        // unreserved are therefore escaped, not kept.
        if (cp >= 0x20 && cp != 0x7f &&
          (cp < 128 || encodeUtf8) &&
          unreserved.indexOf(cp.toChar()) == -1 &&
          (cp != '%'.code || plusAsSpace && (!encodeSpaceAsHex || isEncodedTriplet(i, endIndex, str))) &&
          (cp != '+'.code || !encodePlus)
        ) {
          i += Character.charCount(cp)
          continue
        }
        // Slow path: copy what was checked so far, then encode the rest.
        val out = DataBuffer()
        // Copies the prefix that already passed the scan, so the slow path restarts at the first
        // character that needs work.
        out.writeSubstring(beginIndex, i, str)
        // Created lazily on the first escaped character and reused, since each use drains it
        // fully.
        var utf8: DataBuffer? = null
        while (i < endIndex) {
          val c = str.codePointAt(i)
          // When plusAsSpace is set, tab, LF, FF and CR are dropped from the output entirely; i
          // still advances past them.
          if (!plusAsSpace || c != 9 && c != 10 && c != 12 && c != 13) {
            if (c == '+'.code && encodePlus) {
              // With plusAsSpace, '+' stays a literal plus; otherwise it becomes %2B.
              out.writeString(if (plusAsSpace) "+" else "%2B")
            } else if (c >= 0x20 && c != 0x7f &&
              (c < 128 || encodeUtf8) &&
              unreserved.indexOf(c.toChar()) == -1 &&
              (c != '%'.code || plusAsSpace && (!encodeSpaceAsHex || isEncodedTriplet(i, endIndex, str)))
            ) {
              out.writeCodePoint(c)
            } else {
              if (utf8 == null) {
                utf8 = DataBuffer()
              }
              // The code point passes through the buffer, so it yields one %XX triplet for each
              // byte the buffer holds for it. For example, a space (0x20) becomes '%', CHARS[2],
              // CHARS[0].
              utf8.writeCodePoint(c)
              while (!utf8.isExhausted()) {
                val b = utf8.readByte()
                out.writeByte(37)
                val hex = HexDigits.CHARS
                // Masking with 0xff first turns a negative byte into 0..255; the high nibble is
                // written before the low one.
                out.writeByte(hex[(b.toInt() and 0xff) shr 4 and 0xf].code)
                out.writeByte(hex[b.toInt() and 0xf].code)
              }
            }
          }
          // Advances by the code point's char count, so a surrogate pair is consumed as one unit
          // and never split.
          i += Character.charCount(c)
        }
        return out.readString(out.size, Charsets.UTF_8)
      }
      // Return the appropriate range of the original string.
      return str.substring(beginIndex, endIndex)
    }

    @JvmStatic fun isEncodedTriplet(i: Int, endIndex: Int, str: String): Boolean {
      // i + 2 < endIndex keeps both digit reads inside the range, so a '%' in either of the last
      // two positions never counts as a triplet.
      return i + 2 < endIndex &&
        str[i] == '%' &&
        HexParser.digitValue(str[i + 1]) != -1 &&
        HexParser.digitValue(str[i + 2]) != -1
    }

    @JvmStatic fun parseCharset(charset: String?): Charset {
      // A null, blank, unknown or malformed name all yield UTF-8, because any Throwable from
      // Charset.forName is caught.
      return try {
        if (charset != null && charset.isNotBlank()) Charset.forName(charset) else Charsets.UTF_8
      } catch (e: Throwable) {
        Charsets.UTF_8
      }
    }

    // position: 1 = lower bound of a flexible type, 2 = upper bound, 3 = inflexible type.
    @JvmStatic fun enhanceSimpleType(
      type: SimpleTypeRef,
      qualifiersAt: QualifierSource,
      index: Int,
      position: Int,
      isRaw: Boolean,
      skipRawArguments: Boolean,
    ): EnhancementResult {
      // A raw type skips argument enhancement only when skipRawArguments is also set; otherwise
      // its arguments are enhanced like any others.
      val enhanceArguments = !(skipRawArguments && isRaw)
      // Position 3 never changes the classifier or nullability, so an inflexible type without
      // arguments can return at once, consuming only its own index (subtree size 1).
      if (position == 3 && type.typeArguments().isEmpty()) {
        return EnhancementResult(null, 1, false)
      }
      // A type whose constructor has no descriptor is left unchanged and still counts as one
      // index.
      val classifier = type.typeConstructor().declarationDescriptor()
        ?: return EnhancementResult(null, 1, false)
      // This node reads the qualifiers at index; its arguments start at index + 1.
      val qualifiers = qualifiersAt.invoke(index) as TypeQualifiers

      // The classifier is swapped only on flexible bounds: a READ_ONLY lower bound becomes the
      // mutable class, and a MUTABLE upper bound becomes the read-only counterpart.
      val enhancedClassifier: Classifier? =
        if (position != 3 && classifier is ClassLoaderData) {
          if (qualifiers.mutability == Mutability.READ_ONLY && position == 1 &&
            ClassMapping.readOnlyToMutable.containsKey(DescriptorNames.unsafeNameOf(classifier))
          ) {
            // containsKey was just checked, so this throw fires only if the map stores a null
            // value for the name.
            val mutableName = ClassMapping.readOnlyToMutable[DescriptorNames.unsafeNameOf(classifier)] as QualifiedName?
              ?: throw IllegalArgumentException("Given class $classifier is not a mutable collection")
            BuiltInsLookup.builtInsOf(classifier).classByName(mutableName)
          } else if (qualifiers.mutability == Mutability.MUTABLE && position == 2 &&
            ClassMapping.mutableToReadOnly.containsKey(DescriptorNames.unsafeNameOf(classifier))
          ) {
            CollectionMapping.toReadOnly(classifier)
          } else {
            null
          }
        } else {
          null
        }

      // Nullability is changed only on flexible bounds; any qualifier other than NULLABLE or
      // NOT_NULL keeps the type's own flag (see the simpleType call).
      val enhancedNullability: Boolean? = if (position != 3) {
        when (qualifiers.nullability) {
          Nullability.NULLABLE -> true
          Nullability.NOT_NULL -> false
          else -> null
        }
      } else {
        null
      }

      // When the classifier changed, its constructor supplies the parameters, so the rebuilt
      // projections bind to the new class.
      val typeConstructor = enhancedClassifier?.defaultTypeConstructor() ?: type.typeConstructor()
      var globalIndex = index + 1
      // Each argument advances globalIndex by its subtree size. Skipped raw arguments add 0 and
      // star projections add 1. For Map<String, List<Int>> at index 0, String reads 1, List reads
      // 2 and Int reads 3, giving subtreeSize 4.
      val enhancedArguments = type.typeArguments().zip(typeConstructor.getParameters()) { argument, parameter ->
        val enhanced = if (!enhanceArguments) {
          SizedResult(0, 3, null)
        } else if (!argument.isStarProjection()) {
          enhanceType(argument.projectedType().unwrap(), qualifiersAt, globalIndex, skipRawArguments)
        } else if ((qualifiersAt.invoke(globalIndex) as TypeQualifiers).nullability == Nullability.FORCE_FLEXIBILITY) {
          val unwrapped = argument.projectedType().unwrap()
          SizedResult(
            1,
            3,
            TypeFactory.flexibleType(
              TypeBounds.lowerBoundOf(unwrapped).withNullability(false),
              TypeBounds.upperBoundOf(unwrapped).withNullability(true)
            )
          )
        } else {
          SizedResult(1, 3, null)
        }
        globalIndex += enhanced.size
        // A null entry means the original argument is kept. When the classifier changed, an
        // unenhanced argument is re-created against the new parameter, so no argument stays bound
        // to the old class.
        val enhancedType = enhanced.value as TypeRef?
        if (enhancedType != null) {
          Projections.create(enhancedType, argument.projectionKind(), parameter)
        } else if (enhancedClassifier != null && !argument.isStarProjection()) {
          Projections.create(argument.projectedType(), argument.projectionKind(), parameter)
        } else if (enhancedClassifier != null) {
          StarProjections.forParameter(parameter)
        } else {
          null
        }
      }
      val subtreeSize = globalIndex - index

      // Even when nothing changed, subtreeSize is returned so the caller's running index stays
      // aligned with the qualifier positions.
      if (enhancedClassifier == null && enhancedNullability == null && enhancedArguments.all { it == null }) {
        return EnhancementResult(null, subtreeSize, false)
      }

      // Markers record which kind of enhancement happened; the type's own annotations come first.
      val annotations = listOfNotNull(
        type.getAnnotations(),
        if (enhancedClassifier == null) null else EnhancementMarkers.mutabilityEnhanced,
        if (enhancedNullability == null) null else EnhancementMarkers.nullabilityEnhanced,
      )
      if (annotations.isEmpty()) {
        throw IllegalStateException("At least one Annotations object expected")
      }
      val attributes = TypeUtils.attributesOf(
        if (annotations.size != 1) MergedAnnotations(1, annotations.toList()) else annotations.single()
      )
      // Positions where enhancement produced null fall back to the original argument.
      val newArguments = enhancedArguments.zip(type.typeArguments()) { enhanced, original -> enhanced ?: original }
      val newType = TypeFactory.simpleType(
        attributes,
        typeConstructor,
        newArguments,
        enhancedNullability ?: type.isNullableMarked()
      )
      // The definitelyNotNull qualifier wraps the rebuilt type in NotNullTypeWrapper.
      val result = if (qualifiers.definitelyNotNull) NotNullTypeWrapper(newType) else newType
      // The warning-only flag is reported only when nullability actually changed.
      return EnhancementResult(result, subtreeSize, enhancedNullability != null && qualifiers.forWarning)
    }

    @JvmStatic fun enhanceType(
      type: UnwrappedTypeRef,
      qualifiersAt: QualifierSource,
      index: Int,
      skipRawArguments: Boolean,
    ): SizedResult {
      // Error types are never enhanced but still consume one index.
      if (ErrorTypes.isError(type)) {
        return SizedResult(1, 3, null)
      }
      if (type is FlexibleTypeRef) {
        val isRaw = type is RawTypeRef
        val lower = type.lower
        val upper = type.upper
        // Both bounds start at the same index and so read the same qualifiers; the subtree size is
        // taken from the lower bound.
        val lowerResult = enhanceSimpleType(lower, qualifiersAt, index, 1, isRaw, skipRawArguments)
        val upperResult = enhanceSimpleType(upper, qualifiersAt, index, 2, isRaw, skipRawArguments)
        val enhancedUpper = upperResult.type as SimpleTypeRef?
        val enhancedLower = lowerResult.type as SimpleTypeRef?
        var result: UnwrappedTypeRef? = null
        if (enhancedLower != null || enhancedUpper != null) {
          // When neither bound's change is warning-only, the new flexible or raw type replaces the
          // original, and any bound that did not change is kept.
          if (!lowerResult.forWarning && !upperResult.forWarning) {
            result = if (isRaw) {
              RawTypeRef(enhancedLower ?: lower, enhancedUpper ?: upper)
            } else {
              TypeFactory.flexibleType(enhancedLower ?: lower, enhancedUpper ?: upper)
            }
          } else {
            // For warning-only changes the original type stays in place and the enhancement is
            // attached to it. If only the lower bound changed, the attached enhancement is that
            // bound alone.
            val enhancement = if (enhancedUpper != null) {
              TypeFactory.flexibleType(enhancedLower ?: enhancedUpper, enhancedUpper)
            } else {
              // This is non-null because the enclosing check guarantees that at least one bound
              // changed and the upper one did not.
              enhancedLower!!
            }
            result = TypeUtils.withEnhancement(type, enhancement)
          }
        }
        return SizedResult(lowerResult.subtreeSize, 3, result)
      }
      if (type is SimpleTypeRef) {
        val simpleResult = enhanceSimpleType(type, qualifiersAt, index, 3, false, skipRawArguments)
        val enhanced = simpleResult.type as SimpleTypeRef?
        val result = if (simpleResult.forWarning) TypeUtils.withEnhancement(type, enhanced) else enhanced
        return SizedResult(simpleResult.subtreeSize, 3, result)
      }
      throw NoWhenBranchMatchedException()
    }

    @JvmStatic fun percentDecode(
      beginIndex: Int,
      endIndex: Int,
      flags: Int,
      str: String,
    ): String {
      // 1 -> Decode from index 0.
      // 2 -> Decode to str.length.
      // 4 -> Do not decode plus as spaces.
      var beginIndex = beginIndex
      var endIndex = endIndex

      if (flags.and(1) != 0) {
        beginIndex = 0
      }
      if (flags.and(2) != 0) {
        endIndex = str.length
      }
      // Plus-to-space decoding is on unless flag 4 is set.
      val plusAsSpace = flags.and(4) == 0

      var i = beginIndex
      while (i < endIndex) {
        val c = str[i]
        if (c == '%' || c == '+' && plusAsSpace) {
          // Slow path: the character at i requires decoding!
          val out = DataBuffer()
          out.writeSubstring(beginIndex, i, str)
          while (i < endIndex) {
            val codePoint = str.codePointAt(i)
            // A '%' followed by two hex digits inside the range becomes one raw byte. Because
            // bytes accumulate in the buffer, a sequence such as %C3%A9 turns into a single
            // character when read as UTF-8 at the end.
            if (codePoint == '%'.code && i + 2 < endIndex) {
              val d1 = HexParser.digitValue(str[i + 1])
              val d2 = HexParser.digitValue(str[i + 2])
              if (d1 != -1 && d2 != -1) {
                out.writeByte((d1 shl 4) + d2)
                // Skips the '%' and both hex digits (3 chars). A '%' without two valid digits,
                // such as "%zz" or a trailing "50%", is copied literally.
                i += 2 + Character.charCount(codePoint)
                continue
              }
            } else if (codePoint == '+'.code && plusAsSpace) {
              out.writeByte(' '.code)
              i++
              continue
            }
            out.writeCodePoint(codePoint)
            i += Character.charCount(codePoint)
          }
          return out.readString(out.size, Charsets.UTF_8)
        }
        i++
      }
      // Return the appropriate range of the original string.
      return str.substring(beginIndex, endIndex)
    }

    @JvmStatic fun parseKindWithArity(className: String, packageName: QualifiedName): KindWithArity? {
      // Takes the first kind whose package matches and whose prefix starts className. The
      // remainder must be a non-empty run of decimal digits; for prefix P, the name "P12" gives
      // arity 12, while "P" or "P1x" gives null.
      val kind = PrefixedKind.values().firstOrNull {
        it.packageName == packageName && className.startsWith(it.prefix)
      } ?: return null
      val digits = className.substring(kind.prefix.length)
      if (digits.isEmpty()) return null
      var arity = 0
      for (c in digits) {
        val digit = c - '0'
        if (digit < 0 || digit >= 10) return null
        arity = arity * 10 + digit
      }
      return KindWithArity(kind, arity)
    }

    /**
     * Returns a flat list that alternates name and value, still percent-encoded, with null for a
     * name that has no '='. For example, "a=1&b" gives [a, 1, b, null].
     */
    @JvmStatic fun parseQueryPairs(encodedQuery: String): ArrayList<String?> {
      var pos = 0
      var amp: Int
      val result = ArrayList<String?>()

      // The <= bound means an empty query yields one ("", null) pair, and a trailing '&' adds
      // another.
      while (pos <= encodedQuery.length) {
        amp = encodedQuery.indexOf('&', pos)
        if (amp == -1) {
          amp = encodedQuery.length
        }

        val equal = encodedQuery.indexOf('=', pos)
        // An '=' beyond the current '&' belongs to a later pair, so this pair has no value.
        if (equal == -1 || equal > amp) {
          // Name with no value.
          result.add(encodedQuery.substring(pos, amp))
          result.add(null)
        } else {
          // Name=value.
          result.add(encodedQuery.substring(pos, equal))
          result.add(encodedQuery.substring(equal + 1, amp))
        }

        pos = amp + 1
      }

      return result
    }

  }

  /**
   * Runs every plugin's probe in list order and counts only scores above zero. A strictly higher
   * score takes the lead and clears the ties; an equal score is recorded as a tie, and the earlier
   * plugin wins. Scores 3, 5, 5, 2 select the second plugin with score 5 and one tie.
   */
  suspend fun selectProbes(
    plugins: List<ProbeSpec>,
    context: ExecuteResult,
    log: (String) -> Unit,
  ): ProbeSelection? {
    val ties = ArrayList<ProbeSpec>()
    var best: ProbeSpec? = null
    var bestScore = 0
    for (plugin in plugins) {
      val score = runProbe(plugin, context, log)
      if (score > 0) {
        if (score > bestScore) {
          ties.clear()
          bestScore = score
          best = plugin
          continue
        }
        if (score == bestScore) {
          ties.add(plugin)
        }
      }
    }
    // Null when the list is empty or no probe scored above zero.
    if (best == null) {
      return null
    }
    // Ties are only logged; they do not change the choice.
    if (ties.isNotEmpty()) {
      log(
        "probe \u6253\u5206\u5e76\u5217\uff1a" +
          (listOf(best) + ties).joinToString(transform = { it.id }) +
          " \u540c\u4e3a " + bestScore +
          " \u5206\uff0c\u6309 plugins \u58f0\u660e\u987a\u5e8f\u53d6 zte-f50 \u2014\u2014 \u5e76\u5217\u610f\u5473\u7740 probe \u5224\u636e\u4e0d\u8db3\u4ee5\u533a\u5206\u8fd9\u4e9b\u63d2\u4ef6\uff0c\u8bf7\u7ed9\u5b83\u4eec\u8865\u4e0a\u80fd\u533a\u5206\u7684\u5224\u636e"
      )
    }
    return ProbeSelection(best, bestScore)
  }

  suspend fun resolveDeviceProfile(
    plugins: List<ProbeSpec>,
    defaultPlugin: ProbeSpec,
    profileId: String,
    normalize: Boolean,
    context: ExecuteResult,
    warn: (String) -> Unit,
    info: (String) -> Unit,
  ): ResolvedDevice {
    // Turning normalize off only warns here, and it makes the returned profile null.
    if (!normalize) {
      warn("\u5b57\u6bb5\u5f52\u4e00\u5316\u5df2\u5173\u95ed\uff08\u6392\u969c\u5f00\u5173\uff09\uff0c\u8bbe\u5907\u5b57\u6bb5\u5c06\u539f\u6837\u900f\u4f20\uff0c\u5bf9\u5916\u5b57\u6bb5\u540d\u4f1a\u53d8\u56de\u8bbe\u5907\u539f\u540d")
    }
    var selected: ProbeSpec
    var source: ProfileSource
    // A blank or whitespace-only id is treated as unset and leads to probing.
    val trimmed = profileId.trim()
    if (trimmed.length > 0) {
      // The id may name either the plugin or its profile.
      val byPluginId = plugins.firstOrNull { "zte-f50".equals(trimmed, ignoreCase = true) }
      val byProfileId = if (byPluginId == null) {
        plugins.firstOrNull { "zte-goform".equals(trimmed, ignoreCase = true) }
      } else {
        null
      }
      source = ProfileSource.CONFIGURED
      if (byPluginId != null) {
        info("\u8bbe\u5907 profile: zte-goform\uff08ZTE goform\uff08F50 \u7b49\uff09\uff09")
        selected = byPluginId
      } else if (byProfileId != null) {
        info("\u8bbe\u5907 profile: zte-goform\uff08ZTE goform\uff08F50 \u7b49\uff09\uff09\u2014\u2014 \u914d\u7f6e\u9879 device_profile_id \u586b\u7684\u662f profile id\uff0c\u5df2\u6620\u5c04\u5230\u63d2\u4ef6 zte-f50\uff08ZTE F50\uff09\uff1bplugin id \u4e0e profile id \u4e24\u79cd\u5199\u6cd5\u90fd\u652f\u6301")
        selected = byProfileId
      } else {
        warn(
          "\u672a\u77e5\u7684 deviceProfileId=" + profileId +
            "\uff0c\u56de\u843d zte-goform\uff08\u53ef\u9009\uff1a" +
            plugins.joinToString(transform = { it.id }) + "\uff09"
        )
        // An unmatched id falls back to defaultPlugin, warning with the list of known plugin ids.
        source = ProfileSource.FALLBACK
        selected = defaultPlugin
      }
    } else {
      // defaultPlugin with DEFAULT stays in effect unless a probe scores above zero, which
      // switches the source to PROBED.
      selected = defaultPlugin
      source = ProfileSource.DEFAULT
      // Probe failures and ties are reported through warn.
      val probed = selectProbes(plugins, context, warn)
      if (probed != null) {
        selected = probed.plugin
        info(
          "\u8bbe\u5907\u63d2\u4ef6\u7531 probe() \u63a2\u6d4b\u9009\u51fa\uff1azte-f50\uff08ZTE F50\uff09\uff0c\u5f97\u5206 " +
            probed.score +
            "\uff0cprofile zte-goform \u2014\u2014 \u8fd9\u662f\u63a2\u6d4b\u7ed3\u679c\u3001\u4e0d\u662f\u914d\u7f6e\uff08device_profile_id \u4e3a\u7a7a\uff09\uff1b\u8981\u628a\u8bbe\u5907\u9489\u6b7b\u8bf7\u663e\u5f0f\u586b device_profile_id"
        )
        source = ProfileSource.PROBED
      }
    }
    val profile = if (normalize) GoformProfile else null
    return ResolvedDevice(selected, profile, source)
  }

  suspend fun runProbe(
    plugin: ProbeSpec,
    context: ExecuteResult,
    log: (String) -> Unit,
  ): Int {
    // Cancellation is rethrown so coroutine cancellation still propagates. Any other exception,
    // including a result that is not a Number, scores 0, so one failing probe does not stop
    // selection.
    return try {
      (ProbeSpec.probe(context) as Number).toInt()
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      log("\u63d2\u4ef6 zte-f50 \u7684 probe() \u629b\u5f02\u5e38\uff0c\u672c\u6b21\u6309 0 \u5206\u5904\u7406\uff1b\u5176\u4f59\u63d2\u4ef6\u7167\u5e38\u53c2\u4e0e\u9009\u578b")
      0
    }
  }

  /**
   * Throws IllegalStateException for every value of chip24g.
   */
  override fun getType(): TypeRef =
    when (chip24g) {
      0 -> throw IllegalStateException("This method should not be called")
      else -> throw IllegalStateException("This method should not be called")
    }

  override fun validateDescriptor(descriptor: ProgramChunk?) {
    // Only a null descriptor is rejected; any non-null value returns without effect.
    if (descriptor == null) {
      throw IllegalArgumentException(
        String.format(
          "Argument for @NotNull parameter '%s' of %s.%s must not be null",
          "descriptor",
          "kotlin/reflect/jvm/internal/impl/serialization/deserialization/ErrorReporter\$1",
          "reportCannotInferVisibility"
        )
      )
    }
  }

  /**
   * Ignores both arguments.
   */
  override fun accept(target: ClassLoaderData, entries: ArrayList<*>) {}

}
