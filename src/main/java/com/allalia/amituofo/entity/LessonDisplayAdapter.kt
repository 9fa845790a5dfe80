/*
 * Binds a list of Record objects to rows. Each row shows the record's name and has a delete button
 * in a swipe menu. Tapping the name starts EditLessonActivity with the record's name and
 * goalNumber as extras. A long press opens a confirm dialog. Both the dialog's OK button and the
 * swipe button call resetGoalNumber, which sets that record's goalNumber to 0 and does not remove
 * the record from the list.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.EditLessonActivity
import com.allalia.amituofo.model.Record
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import io.realm.Realm

class LessonDisplayAdapter(context: Context, resource: Int, objects: List<Record>) : ArrayAdapter<Record>(context, resource, objects) {

    private val resourceId: Int

    init {
        this.resourceId = resource
    }

    /**
     * Realm requires changes to a managed object to happen inside a write transaction, so the
     * assignment sits between beginTransaction and commitTransaction. If getItem returns null, the
     * transaction commits with no change. notifyDataSetChanged then redraws the rows.
     */
    private fun resetGoalNumber(position: Int) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        getItem(position)?.goalNumber = 0
        realm.commitTransaction()
        realm.close()
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val record = getItem(position)
        val view: View
        val holder: ViewHolder
        // A new row is inflated and its two child views are looked up only once. The holder is
        // stored in view.tag, so a recycled convertView skips findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resourceId, null)
            holder = ViewHolder()
            holder.displayLessonName = view.findViewById(R.id.display_lesson_name)
            holder.deleteBtn = view.findViewById(R.id.display_lesson_delete)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        holder.displayLessonName.text = record.name
        // The lambda captures position and calls getItem again when clicked. Because listeners are
        // reassigned on every bind, a recycled row never keeps its earlier position.
        holder.displayLessonName.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, EditLessonActivity::class.java, arrayOf("name" to getItem(position).name, "goalNumber" to getItem(position).goalNumber))
        }
        holder.displayLessonName.setOnLongClickListener(LessonLongClickListener(position))

        // The parent cast requires deleteBtn to sit directly inside a SwipeMenuLayout. The menu is
        // closed before the reset so the row does not stay swiped open.
        holder.deleteBtn.setOnClickListener {
            val parentLayout = it.parent as SwipeMenuLayout
            parentLayout.quickClose()
            resetGoalNumber(position)
        }

        return view
    }

    inner class ViewHolder {
        internal lateinit var displayLessonName: TextView
        internal lateinit var deleteBtn: Button
    }

    /**
     * Returning true consumes the long press, so Android does not also deliver the plain click
     * that would start EditLessonActivity.
     */
    private inner class LessonLongClickListener(private val position: Int) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.title)
            builder.setMessage(R.string.lesson_delete_message)
            builder.setPositiveButton(R.string.ok, LessonDeleteListener())
            builder.setNegativeButton(R.string.no, null)
            builder.show()
            return true
        }

        /**
         * Nested inner class, so it reads the enclosing listener's position and can call the
         * adapter's resetGoalNumber.
         */
        private inner class LessonDeleteListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                resetGoalNumber(position)
            }
        }
    }

    companion object
}
