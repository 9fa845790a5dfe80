/*
 * Zeroes today's count inside a Realm transaction and takes it out of the record's total: a record
 * of 500 with a statistic of 120 becomes 380 and 0, stamped now.
 */
package com.allalia.amituofo.activity

import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record
import io.realm.Realm
import java.util.Date

class ResetCountTransaction(private val record: Record?, private val statistic: DayStatistic?) : Realm.Transaction {
    override fun execute(realm: Realm) {
        record?.count = record!!.count!! - statistic!!.count
        statistic!!.count = 0
        statistic!!.updateTime = Date()
    }
}
