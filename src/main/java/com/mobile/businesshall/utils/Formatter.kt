/*
 * Converts raw fees, data volumes, timestamps and durations into display text for the business
 * hall screens. Every data-volume formatter takes the absolute value, scales it by 1024 per step
 * and reapplies the sign to the final number; it returns a Flow holding a number string and a unit
 * label taken from string resources. Unit, plural and time-template text is resolved through
 * ModuleApplication's application context, except where a caller passes a Context. The object
 * holds no mutable state, and each call builds its own DecimalFormat or SimpleDateFormat.
 */
package com.mobile.businesshall.utils

import android.content.Context
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.Flow
import com.mobile.businesshall.common.ModuleApplication
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.floor

object Formatter {

    /**
     * Serves as both the 1024 step between units and the per-level upper bound in the flow
     * formatters. GB is 1024 × 1024 and is used only by formatVsimFlowToString, as a threshold in
     * KB.
     */
    const val MB = 1024
    const val GB = 1048576

    /**
     * Divides by 1000, floors, then divides by 100, so the last five digits of fee are truncated
     * and not rounded. For example, 123456 → 123.456 → 123 → 1.23 → "1.23". Because floor rounds
     * toward negative infinity, -123456 gives "-1.24".
     */
    fun formatFeeString(fee: Long): String {
        val fe = floor(fee / 1000.toDouble()) / 100
        val fek: String = DecimalFormat("0.00").format(fe)
        return fek
    }

    @JvmOverloads
    fun formatFlowString(flow: Long?, context: Context? = null): Flow? {
        if (null == flow) {
            return null
        }
        val result = Flow()
        var sign = 1
        var fl = flow
        // The magnitude is scaled, and sign is multiplied back in when each value string is built.
        if (fl < 0) {
            sign = -1
            fl *= -1
        }
        if (fl < MB) {
            result.value = (sign * fl).toString()
            // Uses the caller's context when one is given and otherwise falls back to the
            // application context.
            result.unit = (context ?: ModuleApplication.getApplicationContext()).resources.getString(R.string.bh_b)
            return result
        } else {
            var d = fl / 1024.toDouble()
            if (d < MB) {
                if (d >= 1000) {
                    result.value = (d.toLong() * sign).toString()
                } else {
                    val k = DecimalFormat("0.0").format(d * sign)
                    result.value = k
                }
                result.unit = (context ?: ModuleApplication.getApplicationContext()).resources.getString(R.string.bh_kb)
                return result
            } else {
                d /= 1024
                if (d < MB) {
                    if (d >= 1000) {
                        result.value = (d.toLong() * sign).toString()
                    } else {
                        val m = DecimalFormat("0.0").format(d * sign)
                        result.value = m
                    }
                    result.unit = (context ?: ModuleApplication.getApplicationContext()).resources.getString(R.string.bh_mb)
                    return result
                } else {
                    d /= 1024
                    if (d < MB) {
                        if (d >= 1000) {
                            result.value = (d.toLong() * sign).toString()
                        } else {
                            val g = DecimalFormat("0.0").format(d * sign)
                            result.value = g
                        }
                        result.unit = (context ?: ModuleApplication.getApplicationContext()).resources.getString(R.string.bh_gb)
                        return result
                    } else {
                        d /= 1024
                        if (d >= 1000) {
                            result.value = (d.toLong() * sign).toString()
                        } else {
                            val t = DecimalFormat("0.0").format(d * sign)
                            result.value = t
                        }
                        result.unit = (context ?: ModuleApplication.getApplicationContext()).resources.getString(R.string.bh_tb)
                        return result
                    }
                }
            }
        }
    }

    /**
     * Uses the same B/KB/MB/GB/TB steps, one-decimal rule and ≥1000 truncation as
     * formatFlowString. It always resolves unit labels from the application context.
     */
    fun formatOneDecimalFlowString(flow: Long?): Flow? {
        if (null == flow) {
            return null
        }
        val result = Flow()
        var sign = 1
        var fl = flow
        if (fl < 0) {
            sign = -1
            fl *= -1
        }
        if (fl < MB) {
            result.value = (sign * fl).toString()
            result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_b)
            return result
        } else {
            var d = fl / 1024.toDouble()
            if (d < MB) {
                if (d >= 1000) {
                    result.value = (d.toLong() * sign).toString()
                } else {
                    val k = DecimalFormat("0.0").format(d * sign)
                    result.value = k
                }
                result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_kb)
                return result
            } else {
                d /= 1024
                if (d < MB) {
                    if (d >= 1000) {
                        result.value = (d.toLong() * sign).toString()
                    } else {
                        val m = DecimalFormat("0.0").format(d * sign)
                        result.value = m
                    }
                    result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_mb)
                    return result
                } else {
                    d /= 1024
                    if (d < MB) {
                        if (d >= 1000) {
                            result.value = (d.toLong() * sign).toString()
                        } else {
                            val g = DecimalFormat("0.0").format(d * sign)
                            result.value = g
                        }
                        result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_gb)
                        return result
                    } else {
                        d /= 1024
                        if (d >= 1000) {
                            result.value = (d.toLong() * sign).toString()
                        } else {
                            val t = DecimalFormat("0.0").format(d * sign)
                            result.value = t
                        }
                        result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_tb)
                        return result
                    }
                }
            }
        }
    }

    /**
     * Labels inputs below 1024 with the KB unit, as whole numbers. Anything larger is divided once
     * by 1024 and always labelled MB, with no GB or TB step. For example, 2048 → "2.00" MB. An
     * input of 2,000,000 gives 1953.125, which is truncated to "1953" MB.
     */
    fun formatMSFlowString(flow: Long?): Flow? {
        if (null == flow) {
            return null
        }
        val result = Flow()
        var sign = 1
        var fl = flow
        if (fl < 0) {
            sign = -1
            fl *= -1
        }
        if (fl < MB) {
            result.value = (sign * fl).toString()
            result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_kb)
            return result
        } else {
            val d = fl.toDouble() / 1024
            // At 1000 or more, the fraction is dropped instead of shown with two decimals.
            if (d >= 1000) {
                result.value = (d.toLong() * sign).toString()
            } else {
                val m = DecimalFormat("0.00").format(d * sign)
                result.value = m
            }
            result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_mb)
            return result
        }
    }

    /**
     * Labels inputs below 1024 with the KB unit. Larger inputs scale through MB, GB and TB, always
     * with two decimals and with no integer truncation. For example, 1,572,864 → 1536 (not below
     * 1024) → 1.5 → "1.50" GB.
     */
    fun formatVSFlowString(flow: Long?): Flow? {
        if (null == flow) {
            return null
        }
        val result = Flow()
        var sign = 1
        var fl = flow
        if (fl < 0) {
            sign = -1
            fl *= -1
        }
        if (fl < MB) {
            result.value = (sign * fl).toString()
            result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_kb)
            return result
        } else {
            val decimalFormat = DecimalFormat("0.00")
            var value: String
            var d = fl / 1024.toDouble()
            if (d < MB) {
                value = decimalFormat.format(d * sign)
                result.value = value
                result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_mb)
                return result
            } else {
                d /= 1024
                if (d < MB) {
                    value = decimalFormat.format(d * sign)
                    result.value = value
                    result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_gb)
                    return result
                } else {
                    d /= 1024
                    value = decimalFormat.format(d * sign)
                    result.value = value
                    result.unit = ModuleApplication.getApplicationContext().resources.getString(R.string.bh_tb)
                    return result
                }
            }
        }
    }

    /**
     * Cuts an over-long string to length - 1 characters plus an ellipsis, so the result is exactly
     * length characters. For example, ("abcdef", 4) gives "abc…".
     */
    fun formatLongString(string: String, length: Int): String {
        if (string.length <= length) {
            return string
        }
        return string.substring(0, length - 1) + "\u2026"
    }

    /**
     * Builds a relative "time ago" label from the gap between now and time. The gap is shown in
     * minutes below an hour, in hours below a day and in days below a week, with each count
     * truncated. For example, 90 minutes ago → 5,400,000 ms → "1" with the hour plural.
     */
    fun formatTimeString(time: Long): String {
        val ms = System.currentTimeMillis() - time
        var string: String
        // A timestamp in the future has a negative gap, so it is shown as a month-day date instead
        // of a relative phrase.
        if (ms < 0) {
            val format = SimpleDateFormat("MM月dd日")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            return format.format(calendar.time)
        }
        // The Int millisecond constants stay in range: the largest, one week, is 604,800,000.
        if (ms < 60 * 1000) {
            string = ModuleApplication.getApplicationContext().getString(R.string.bh_just_now)
        } else if (ms < 60 * 60 * 1000) {
            // The truncated count is both the displayed number and the quantity that picks the
            // plural form, so the two always agree.
            string = ModuleApplication.getApplicationContext().getString(R.string.bh_time_before
                    , "${ms / (60 * 1000)}"
                    , ModuleApplication.getApplicationContext().resources.getQuantityString(R.plurals.bh_minute
                    , ((ms / (60 * 1000)).toInt())))
        } else if (ms < 60 * 60 * 24 * 1000) {
            string = ModuleApplication.getApplicationContext().getString(R.string.bh_time_before
                    , "${ms / (60 * 60 * 1000)}"
                    , ModuleApplication.getApplicationContext().resources.getQuantityString(R.plurals.bh_hour
                    , ((ms / (60 * 60 * 1000)).toInt())))
        } else if (ms < 60 * 60 * 24 * 7 * 1000) {
            string = ModuleApplication.getApplicationContext().getString(R.string.bh_time_before
                    , "${ms / (60 * 60 * 24 * 1000)}"
                    , ModuleApplication.getApplicationContext().resources.getQuantityString(R.plurals.bh_day
                    , ((ms / (60 * 60 * 24 * 1000)).toInt())))
        } else {
            // Gaps of a week or more also fall back to the month-day date, formatted in the
            // default time zone.
            val format = SimpleDateFormat("MM月dd日")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            return format.format(calendar.time)
        }
        return string
    }

    /**
     * Formats an epoch-millisecond timestamp as a dashed year-month-day date in the device's
     * default time zone.
     */
    fun formatTime(time: Long): String {
        val date = Date(time)
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        return simpleDateFormat.format(date)
    }

    /**
     * Does the same as formatTime but with slashes between the fields.
     */
    fun formatSlashTime(time: Long): String {
        val date = Date(time)
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
        return simpleDateFormat.format(date)
    }

    /**
     * 返回time表示的时间，first为数，second为单位（天，小时，分钟）
     */
    fun formatTimePairs(time: Long?): ArrayList<Pair<String, String>>? {
        // Returns at most two entries. Days come first, then remaining hours only when nonzero.
        // Below a day it shows hours alone, dropping minutes, and below an hour it shows minutes
        // even when there are 0. For example, 90,000,000 ms → [("1", day), ("1", hour)], and
        // 30,000 ms → [("0", minute)].
        if (time == null) return null
        val list: ArrayList<Pair<String, String>> = arrayListOf()
        var count = (time / (60 * 60 * 24 * 1000)).toInt()
        if (count > 0) {
            list.add(Pair(count.toString(), ModuleApplication.getApplicationContext().resources.getQuantityString(R.plurals.bh_day, count)))
            // The remainder after whole days gives the hours. Whole days with zero leftover hours
            // yield a one-entry list.
            count = ((time % (60 * 60 * 24 * 1000)) / (60 * 60 * 1000)).toInt()
            if (count != 0) {
                list.add(Pair(count.toString(), ModuleApplication.getApplicationContext().resources.getQuantityString(R.plurals.bh_hour, count)))
            }
        } else {
            count = (time / (60 * 60 * 1000)).toInt()
            if (count > 0) {
                list.add(Pair(count.toString(), ModuleApplication.getApplicationContext().resources.getQuantityString(R.plurals.bh_hour, count)))
            } else {
                count = (time / (60 * 1000)).toInt()
                list.add(Pair(count.toString(), ModuleApplication.getApplicationContext().resources.getQuantityString(R.plurals.bh_minute, count)))
            }
        }
        return list
    }

    /**
     * 根据time生成剩余时间描述
     */
    internal fun formatRemainTime(context: Context, time: Long?): String {
        var description: String
        // A null time throws NullPointerException here. Callers must pass a value even though the
        // parameter type allows null.
        var count = (time!! / (24 * 60 * 60 * 1000)).toInt()
        if (count > 0) {
            val hours = ((time % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000)).toInt()
            // Exactly whole days pick a days-only template with an Int argument. Mixed days and
            // hours pass both counts as strings to a different template.
            if (hours == 0) {
                description = context.resources.getString(R.string.residual_time_description4, count)
            } else {
                description = context.resources.getString(R.string.residual_time_description, count.toString(), hours.toString())
            }
        } else {
            // Below one day, it shows whole hours when there is at least one, and otherwise whole
            // minutes, possibly 0. Lower units are discarded, not rounded.
            count = (time / (60 * 60 * 1000)).toInt()
            if (count > 0) {
                description = context.getString(R.string.residual_time_description2, count)
            } else {
                count = (time / (60 * 1000)).toInt()
                description = context.getString(R.string.residual_time_description3, count)
            }
        }
        return description
    }

    /**
     * vsim返回分，转为元
     */
    fun formatVsimFeeToString(fee: Long): String {
        // Converts through Float and shows two decimals. For example, 1999 → "19.99".
        val final = DecimalFormat("0.00").format(fee.toFloat() / 100)
        return final
    }

    /**
     * vsim返回为KB，转为MB GB
     */
    fun formatVsimFlowToString(flow: Long): Flow {
        // The three branches cover every Long, so value and unit are always overwritten. The empty
        // initial strings never reach the result.
        val result = Flow()
        var resultValue = ""
        var resultUnit = ""
        // The "#0.0#" pattern always keeps at least one decimal and at most two. For example, 1.5
        // shows as "1.5", 2 as "2.0" and 1.256 as "1.26".
        val df = DecimalFormat("#0.0#")

        // At 1,048,576 KB or more, the value is shown in GB. For example, 1,572,864 → "1.5" GB.
        if (flow >= GB) {
            resultValue = df.format(flow.toDouble() * 1.0 / GB)
            resultUnit = ModuleApplication.getApplicationContext().getString(R.string.bh_gb)
        } else if (MB <= flow && flow < GB) {
            resultValue = df.format(flow * 1.0 / MB)
            resultUnit = ModuleApplication.getApplicationContext().getString(R.string.bh_mb)
        } else if (flow < MB) {
            resultValue = df.format(flow)
            resultUnit = ModuleApplication.getApplicationContext().getString(R.string.bh_kb)
        }
        result.value = resultValue
        result.unit = resultUnit
        return result
    }
}
