/*
 * Shows a questionnaire as a list of questions, each with up to four radio answers, and keeps it
 * in step with a view model's state stream. onViewCreated builds the list adapter and wires the
 * buttons, which only call the view model. onResume subscribes to the state, and every emitted
 * state goes through onViewStateUpdated, which swaps in the new questionary and applies any
 * dialog, colors or title. onPause drops the subscription, so updates arrive only while the
 * fragment is resumed.
 */
package com.gallelor.sanitap.activity.game_dependency.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView

import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.DependencyCenterType
import com.gallelor.sanitap.activity.game_dependency.model.Question
import com.gallelor.sanitap.activity.game_dependency.model.Questionary
import com.gallelor.sanitap.activity.game_dependency.viewmodel.QuestionaryViewModel
import com.gallelor.sanitap.activity.game_dependency.viewmodel.QuestionaryViewState

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.alert

class QuestionaryFragment : Fragment() {
    /**
     * Must only be assigned after onViewCreated, because the setter uses the lateinit adapter and
     * view!!; the initial empty value is stored directly without running the setter.
     */
    var quesitonary: Questionary = Questionary(listOf())
        set(value) {
            field = value
            adapter.notifyDataSetChanged()

            val title = value.title
            val description = value.description
            // The header is added only once, the first time both title and description are known
            if (title != null && description != null && headerView == null) {
                headerView = View.inflate(context, R.layout.questionary_header_view, null)
                headerView?.findViewById<TextView>(R.id.txtTitle)?.text = title
                headerView?.findViewById<TextView>(R.id.txtDescription)?.text = description
                view!!.findViewById<ListView>(R.id.lstQuestion).addHeaderView(headerView)
            }
        }

    /**
     * Set in onViewCreated and read by the quesitonary setter to refresh the list.
     */
    lateinit var adapter: BaseAdapter
    /**
     * Stays null until the header is first added, so a non-null value keeps later states from
     * adding a second header.
     */
    var headerView: View? = null

    /**
     * Defaults to the ALCOHOL center; because it is a var it can be replaced before onResume
     * subscribes to it.
     */
    var viewModel: QuestionaryViewModel = QuestionaryViewModel(DependencyCenterType.ALCOHOL)

    /**
     * Holds the state subscription from onResume until onPause clears it.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_questionary, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // A fresh row is inflated on every call, so buttons hidden for an earlier question
                // never need to be made visible again.
                val row = inflater.inflate(R.layout.row_question, parent, false)
                val question = getItem(position)

                val txtQuestion = row.findViewById<TextView>(R.id.txtQuestion)
                txtQuestion.text = question.text

                // Only four slots exist: a question with two answers hides btnAnswer2 and
                // btnAnswer3, and answers beyond the fourth are not shown.
                val answerButtons = arrayOf<RadioButton>(
                    row.findViewById(R.id.btnAnswer0),
                    row.findViewById(R.id.btnAnswer1),
                    row.findViewById(R.id.btnAnswer2),
                    row.findViewById(R.id.btnAnswer3)
                )

                // Buttons without a matching answer are hidden
                answerButtons.forEachIndexed { index, button ->
                    if (question.answers.size > index) {
                        val answer = question.answers[index]
                        button.text = answer.text
                        // The checked state comes from the model, so a click shows up as checked
                        // only once the view model emits a state whose answers mark it as
                        // selected.
                        button.isChecked = answer.isSelected
                        button.setOnClickListener {
                            // Sends both the answer and its question, so the view model can decide
                            // how this choice affects the question's other answers.
                            viewModel.onAnswerSelected(question.answers[index], question)
                        }
                    } else {
                        button.visibility = View.GONE
                    }
                }
                return row
            }

            override fun getItem(position: Int): Question {
                return quesitonary.questions[position]
            }

            override fun getItemId(position: Int): Long {
                return quesitonary.questions.hashCode().toLong()
            }

            override fun getCount(): Int {
                return quesitonary.questions.size
            }

        }
        this.view!!.findViewById<ListView>(R.id.lstQuestion).adapter = adapter
        this.view!!.findViewById<Button>(R.id.btnValutation).setOnClickListener {
            viewModel.onValidationRequired()
        }

        this.view!!.findViewById<Button>(R.id.btnToList).setOnClickListener {
            viewModel.redirectToList()
        }
    }

    fun onViewStateUpdated(newState: QuestionaryViewState) {
        this.quesitonary = newState.questionary
        // A dialog opens for every emitted state that carries text, so the same text emitted twice
        // opens it twice.
        newState.dialogText?.let { message ->
            alert(message) {
                positiveButton("Ok") { dialog -> dialog.dismiss() }
            }.show()
        }
        newState.backgroundColor?.let { color ->
            view!!.findViewById<LinearLayout>(R.id.layContainer)?.setBackgroundResource(color)
        }
        newState.toolbarColor?.let { color ->
            view!!.findViewById<Toolbar>(R.id.toolbar)?.setBackgroundResource(color)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity!!.window.apply {
                    // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                    // finally change the color
                    statusBarColor = Color.parseColor(resources.getString(color))
                }
            }
        }
        newState.title?.let { title ->
            view!!.findViewById<TextView>(R.id.txtTitle)?.text = title
        }
    }

    override fun onResume() {
        super.onResume()
        // A new subscription is made on each resume; on error the stream only logs and stops
        // delivering states.
        compositeDisposable.add(
            viewModel.getState()
                .subscribe(::onViewStateUpdated) {
                    Log.e("Error", "error retrieving state")
                }
        )
    }

    override fun onPause() {
        super.onPause()
        // clear() disposes the subscription but leaves the container usable, so the next onResume
        // can add to it again.
        compositeDisposable.clear()
    }
}
