/*
 * Displays the FAQ screen: sets the activity's toolbar title and inflates a fixed layout, making
 * links in the terms-of-usage answer clickable.
 */
package com.veltero.access.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltero.access.R;

public class FAQFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_faq);

        View view = null;
        // With a null inflater no view is built, and null is returned.
        if(inflater != null)
        {
            view = inflater.inflate(R.layout.faq_fragment, null);
            TextView termsOfUsageTV = (TextView)view.findViewById(R.id.help_fragment_terms_of_usage_answer);
            // LinkMovementMethod makes links inside the answer text respond to taps.
            termsOfUsageTV.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return view;
    }
}
