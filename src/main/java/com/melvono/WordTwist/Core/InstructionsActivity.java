/*
 * Shows the how-to-play screen as a list of five entries, each an image with a title and
 * description taken from resources, drawn through a CustomAdapter. A back button that finishes the
 * activity is made visible only when the integer SKU resource equals the ordinal of one of two SKU
 * values. For any other value the button keeps whatever visibility the layout gives it.
 */
package com.melvono.WordTwist.Core;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class InstructionsActivity extends BaseActivity
{
    private ArrayList<CustomListItem> mInstructions;
    private FrameLayout mButtonBack;

	private ListView listInstructions;
	private CustomAdapter mCustomAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Intialize the View
		setContentView(R.layout.instructions);

        // list of instructions
        CustomListItem instruction1 = new CustomListItem(R.drawable.instruction_1, getString(R.string.instructions_1_title), getString(R.string.instructions_1_desc));
        CustomListItem instruction2 = new CustomListItem(R.drawable.instruction_2, getString(R.string.instructions_2_title), getString(R.string.instructions_2_desc));
        CustomListItem instruction3 = new CustomListItem(R.drawable.instruction_3, getString(R.string.instructions_3_title), getString(R.string.instructions_3_desc));
        CustomListItem instruction4 = new CustomListItem(R.drawable.instruction_4, getString(R.string.instructions_4_title), getString(R.string.instructions_4_desc));
        CustomListItem instruction5 = new CustomListItem(R.drawable.instruction_5, getString(R.string.instructions_5_title), getString(R.string.instructions_5_desc));
        // The order of the add calls is the order the entries appear on screen.
        mInstructions = new ArrayList<CustomListItem>();
        mInstructions.add(instruction1);
        mInstructions.add(instruction2);
        mInstructions.add(instruction3);
        mInstructions.add(instruction4);
        mInstructions.add(instruction5);

        // assign adapter
        mCustomAdapter = new CustomAdapter(this, R.layout.row_custom, mInstructions);
        
		listInstructions = (ListView)findViewById(R.id.instructionsList);
		listInstructions.setAdapter(mCustomAdapter);
        
        // The check compares against enum ordinals, so reordering Utils.SKU would change which
        // builds get the button.
        int sku = getResources().getInteger(R.integer.sku);
        if (sku == Utils.SKU.PLAYBOOK_FULL.ordinal() ||
        	sku == Utils.SKU.PLAYBOOK_LITE.ordinal())
        {
        	mButtonBack = (FrameLayout)findViewById(R.id.go_back);
        	mButtonBack.setVisibility(View.VISIBLE);
        	mButtonBack.setOnClickListener(new View.OnClickListener()
        	{
                @Override
                public void onClick(View v)
                {
                	// finish() closes this activity and returns to the previous one on the back
                	// stack.
                	finish();
                }
    		});
        }
	}
}
