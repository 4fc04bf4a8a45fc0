package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionMapWidget extends LinearLayoutWidget implements ActionListener
	{
	//data
	protected MapPanel mapPanel = new MapPanel(false);
	protected JTextField frequencyField;
	protected JButton runButton;

	//encoded text table
	private static final String[] TEXT;

	static
		{
		String[] texts = new String[5];
		int count = decodeText("", '\t', 20, texts, 0);
		decodeText("", '\u0004', 34, texts, count);
		TEXT = texts;
		}

	/** decodes length-prefixed text entries into the given array, returns the next free index */
	private static int decodeText(String data, int firstLength, int key, String[] texts, int count)
		{
		int length = firstLength;
		int position = 0;
		while (true)
			{
			char[] chars = data.substring(position, Math.min(position + length, data.length())).toCharArray();
			for (int i=0; i<chars.length; i++)
				{
				int mask;
				switch (i % 7)
					{
					case 0: mask = 12; break;
					case 1: mask = 114; break;
					case 2: mask = 124; break;
					case 3: mask = 109; break;
					case 4: mask = 51; break;
					case 5: mask = 27; break;
					default: mask = 53; break;
					}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
			texts[count++] = new String(chars).intern();
			position += length;
			if (position >= data.length())
				return count;
			length = data.charAt(position);
			position++;
			}
		}

	//construction
	public RefractionMapWidget()
		{
		super(LinearLayoutWidget.Direction.Vertical,0,null);
		frequencyField = new JTextField(TEXT[4]);
			try
			{
			int spacing = 3;

			//build input row
			LinearLayoutWidget gridSelectionPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,spacing,null,0);
			gridSelectionPanel.addComponent(new JLabel(TEXT[2]),0);
			frequencyField.setMinimumSize(new Dimension(200,20));
			frequencyField.setPreferredSize(new Dimension(200,20));
			gridSelectionPanel.addComponent(frequencyField,0);
			runButton = gridSelectionPanel.createButton(TEXT[0],this,0);
			gridSelectionPanel.addStretch(10);

			//add map
			addComponent(mapPanel,10);
			mapPanel.getCanvas().redraw();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected DatabaseConnection getDatabase()
		{
		try
			{
			RefractionContext context = RefractionContext.getInstance();
			return context.getDatabase();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return null;
			}
		}

	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			//get frequency
			double frequency = Tools_Widget.extractDouble(frequencyField,1000,1,30000);

			//retrieve grid
			RefractionContext context = RefractionContext.getInstance();
			FloatGrid grid = context.createGrid();
			float gridData[][] = grid.getValues();

			//compute grid values
			for (int i=0; i<grid.numInline(); i++)
				{
				for (int j=0; j<grid.numCrossline(); j++)
					{
					double xLocation = grid.getX(i,j);
					double yLocation = grid.getY(i,j);
					gridData[i][j] = context.getVelocityModel().getTime(xLocation,yLocation,(float)frequency,true);
					}
				}

			//display refraction data
			mapPanel.getCanvas().clear();
			mapPanel.getCanvas().addPaintable(grid,-9999);
			mapPanel.getCanvas().addPaintable(RefractionHelper.loadOverlay(TEXT[3]),-9999);
			mapPanel.getCanvas().addPaintable(RefractionHelper.loadOverlay(TEXT[1]),-9999);
			mapPanel.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
			mapPanel.getCanvas().repaint();
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	}
