package com.garmevel.core.database

/**
 * 某一时间桶内的内存聚合结果：平均 / 最小 / 最大。
 */
public data class MemoryAggregateBucket(
  public val bucket: Long,
  public val avgVal: Double,
  public val minVal: Double,
  public val maxVal: Double,
)
