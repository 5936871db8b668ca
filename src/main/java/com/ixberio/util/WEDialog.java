/*
 * A dialog fragment shows a title, an HTML-formatted message and one to three buttons, and tells
 * the hosting activity which button closed it. The argument constructors fill the text fields, and
 * onCreate refills them from saved state. onCreateView copies the texts into the inflated views,
 * hiding the title, its divider and any second or third button whose text is empty. Each button's
 * click handler records a fixed index, fetches the activity as the listener and calls
 * ButtonClicked, which forwards param and that index, then dismisses. onEditorAction gives a
 * second path to the same callback, taken on the Done key.
 */
package com.ixberio.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.ixberio.R;

/**
 * Texts are held in fields set by the argument constructors. An instance built through the no-arg
 * constructor has all texts empty, unless the system recreates it, as on rotation, when onCreate
 * takes the texts and param back from the saved state.
 */
@SuppressLint("ValidFragment")
public class WEDialog extends DialogFragment  implements TextView.OnEditorActionListener 
{
    private TextView _message;
    private TextView _title;
    /**
     * Divider view above the message; it is hidden together with _title when the title text is
     * empty.
     */
    private View _cizik;
    public interface MyDialogListener 
    {
        /**
         * inParam is the dialog's param on clicks and 0 on the Done path; inputText is an empty
         * string from both calls in this class; buttonIndex is the index the pressed button
         * recorded, or -1 if none was pressed.
         */
        void onFinishEditDialog(int inParam, String inputText, int buttonIndex);
    }
    /**
     * An empty text hides a button, but only the second and third texts are checked; button 1 is
     * shown even with empty text.
     */
    private String _btn1Text="";
    private String _btn2Text="";
    private String _btn3Text="";
    private String _titleText="";
    private String _dialogText="";
    private Button _btn1;
    private Button _btn2;
    private Button _btn3;
    /**
     * Each click sets this to the hosting activity, which must implement MyDialogListener or the
     * cast throws ClassCastException.
     */
    public MyDialogListener listener =null;
    /**
     * Caller-chosen value echoed back as inParam on clicks; it is saved and restored with the
     * texts, so it survives recreation, and defaults to -1.
     */
    public int param=-1;
    /**
     * Stays -1 until a button is clicked, then holds CANCEL, OK or OTHER from StaticVars.
     */
    private int _btnPressedInx = -1;
        
    /**
     * Lets the system recreate the fragment; the texts then come only from saved state, and this
     * constructor does not call setStyle.
     */
    public WEDialog()
    {}
    
    public WEDialog(String TitleText, String DialogText, String btn1Text)
    {
    	// Each argument constructor repeats this style call before any view is built.
    	setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_Panel);
        _titleText = TitleText;
        _dialogText = DialogText;
    	_btn1Text = btn1Text;
    }
    
    public WEDialog(String TitleText, String DialogText, String btn1Text, String btn2Text)
    {
    	setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_Panel);
        _titleText = TitleText;
        _dialogText = DialogText;
    	_btn1Text = btn1Text;
    	_btn2Text = btn2Text;
    }
    
    public WEDialog(String TitleText, String DialogText, String btn1Text, String btn2Text, String btn3Text)
    {
    	setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_Panel);
        _titleText = TitleText;
        _dialogText = DialogText;
    	_btn1Text = btn1Text;
    	_btn2Text = btn2Text;
    	_btn3Text = btn3Text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Null on first creation, so the texts set by the constructor are kept; on recreation
        // every text and param is overwritten with the values onSaveInstanceState stored under the
        // same keys.
        if(savedInstanceState != null)
        {
            _titleText = savedInstanceState.getString("titleText");
            _dialogText = savedInstanceState.getString("dialogText");
            _btn1Text = savedInstanceState.getString("btn1Text");
            _btn2Text = savedInstanceState.getString("btn2Text");
            _btn3Text = savedInstanceState.getString("btn3Text");
            param = savedInstanceState.getInt("param");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Keys here must match the ones read in onCreate; a mismatched key restores null for a
        // text or 0 for param.
        super.onSaveInstanceState(outState);
        outState.putString("titleText", _titleText);
        outState.putString("dialogText", _dialogText);
        outState.putString("btn1Text", _btn1Text);
        outState.putString("btn2Text", _btn2Text);
        outState.putString("btn3Text", _btn3Text);
        outState.putInt("param", param);
    }
       
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        // All views below are looked up in this one layout, and texts and listeners are applied
        // only after these lookups.
        View view = inflater.inflate(R.layout.we_dialog_layout, container);
        _btn1 = (Button) view.findViewById(R.id.button1);
        _btn2 = (Button) view.findViewById(R.id.button2);
        _btn3 = (Button) view.findViewById(R.id.button3);
        _title = (TextView) view.findViewById(R.id.lbl_title);
        _cizik = view.findViewById(R.id.titleDividerTop);
        _message = (TextView) view.findViewById(R.id.lbl_message);
        
        // Button 1 always gets its text and click handler, with no empty-text check.
        _btn1.setText(_btn1Text);
        _btn1.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View viewParam) 
            {
            	// Indices do not follow button order: button1 reports CANCEL, button2 reports OK,
            	// button3 reports OTHER.
            	_btnPressedInx = StaticVars.CANCEL;
                // The cast runs at click time rather than at creation, so after recreation it
                // picks up the current activity; if getActivity returns null, the cast yields null
                // and ButtonClicked skips the callback.
                listener = (MyDialogListener)getActivity();
                ButtonClicked();
            }
        });
        
        // Hide the title and its divider when no title is given
        if(_titleText.equals(""))
        {
        	_title.setVisibility(View.GONE);
        	_cizik.setVisibility(View.GONE);
        }
        else
            _title.setText(_titleText);
        
        // The message is parsed as HTML, so markup in the text is rendered rather than shown
        // literally.
        _message.setText(Html.fromHtml(_dialogText));
        
        // Buttons are TextViews, so they accept the editor listener; buttons 2 and 3 get it only
        // when they are shown.
        _btn1.setOnEditorActionListener(this);
        
        // GONE removes the button from layout space, and a hidden button gets no click handler.
        if(_btn2Text.equals(""))
            _btn2.setVisibility(View.GONE);
        else
        {
            _btn2.setText(_btn2Text);
            _btn2.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View viewParam) 
                {
                	_btnPressedInx = StaticVars.OK;
                    listener = (MyDialogListener)getActivity();
                    ButtonClicked();
                }
            });
            _btn2.setOnEditorActionListener(this);
        }
        
        if(_btn3Text.equals(""))
            _btn3.setVisibility(View.GONE);
        else
        {
            _btn3.setText(_btn3Text);
            _btn3.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View viewParam) 
                {
                	_btnPressedInx = StaticVars.OTHER;
                    listener = (MyDialogListener)getActivity();
                    ButtonClicked();
                }
            });
            _btn3.setOnEditorActionListener(this);
        }
        return view;
    }

    private void ButtonClicked() 
    {
        // listener is public, so it may also hold a value set from outside; when it is null the
        // callback is skipped, but the dialog still dismisses.
        if(listener != null)
            listener.onFinishEditDialog(param, "", _btnPressedInx);

        // Dismissal comes after the callback, so the activity gets the result while the dialog is
        // still attached.
        this.dismiss();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
    {
    	
        // Only Done is handled and consumed. This path passes 0 instead of param and uses the
        // listener left by this dialog's last click.
        if(EditorInfo.IME_ACTION_DONE == actionId)
        {
        	if(listener != null)
                listener.onFinishEditDialog(0, "", _btnPressedInx);

            this.dismiss();
            return true;
        }
        // Other actions are left unconsumed for default handling.
        return false;
    }
}
