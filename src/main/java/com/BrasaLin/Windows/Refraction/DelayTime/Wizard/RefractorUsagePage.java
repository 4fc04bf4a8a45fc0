/*
 * Builds a wizard page that explains the refractor usage choice in HTML labels and offers it as
 * two radio buttons, one for each UsageMode value it handles. The buttons share a ButtonGroup, so
 * selecting one clears the other, and the deepest-refractor button starts selected. loadValues
 * selects the button matching settings.usageMode, applyValues writes the selected button's mode
 * back, and the listener and refresh methods do nothing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings.UsageMode;
import com.BrasaLin.Windows.Shared.HtmlTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorUsagePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
   protected DelayTimeSettings settings;
   /**
    * Holds both radio buttons so that at most one of them is selected at any time.
    */
   protected ButtonGroup refractorGroup = new ButtonGroup();
   protected JRadioButton deepestRefractorButton;
   protected JRadioButton intermediateDatumButton;

   public RefractorUsagePage(DelayTimeSettings settings)
   {
      super(Direction.Vertical, 3, null);
      try
      {
         // s refers to the static table filled by the static block, which has already run because
         // class initialisation comes before construction.
         String[] s = strings;
         HtmlTextBuilder html = new HtmlTextBuilder();
         html.addLine(s[2]);
         html.addLine(s[0]);
         html.addLine(s[9]);
         addComponent(new JLabel(html.build()), 0);
         createGapLabel(10);

         html = new HtmlTextBuilder();
         html.addLine(s[4]);
         addComponent(new JLabel(html.build()), 0);
         createGapLabel(20);

         deepestRefractorButton = new JRadioButton(s[11]);
         intermediateDatumButton = new JRadioButton(s[14]);
         refractorGroup.add(deepestRefractorButton);
         refractorGroup.add(intermediateDatumButton);
         // The deepest-refractor choice is the default until loadValues applies a stored mode.
         deepestRefractorButton.setSelected(true);
         addComponent(deepestRefractorButton, 0);

         html = new HtmlTextBuilder();
         html.addEntry(s[13], s[6]);
         html.addEntry(s[8], s[1]);
         html.addEntry(s[5], s[3]);
         addComponent(new JLabel(html.build()), 0);
         createGapLabel(20);

         addComponent(intermediateDatumButton, 0);

         html = new HtmlTextBuilder();
         html.addEntry(s[12], s[7]);
         html.addEntry(s[10], s[3]);
         addComponent(new JLabel(html.build()), 0);
         addStretch(10);

         // Assigned last, so an exception above leaves settings null; that exception is printed to
         // standard error, not logged to ExceptionMonitor.
         this.settings = settings;
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Left empty; the selection is only read when applyValues runs.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
   }

   @Override
   public void refresh()
   {
   }

   @Override
   public void itemStateChanged(ItemEvent e)
   {
   }

   @Override
   public GenericObjectListener getListener()
   {
      return null;
   }

   @Override
   public boolean isComplete()
   {
      return true;
   }

   @Override
   public void applyValues()
   {
      try
      {
         // Both checks run, but the group allows at most one selected button, so at most one
         // assignment happens; with neither selected, usageMode keeps its earlier value.
         try { if (deepestRefractorButton.isSelected()) settings.usageMode = UsageMode.AlwaysUseDeepestRefractor; }
         catch (Exception ex) { throw passThrough(ex); }

         // passThrough returns the same exception, so the inner catch hands it unchanged to the
         // outer handler for logging.
         try { if (intermediateDatumButton.isSelected()) settings.usageMode = UsageMode.JustUseIntermediateDatum; }
         catch (Exception ex) { throw passThrough(ex); }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void loadValues()
   {
      try
      {
         // setSelected(true) on one button also clears the other through the group; a mode other
         // than these two leaves the buttons as they are.
         try { if (settings.usageMode == UsageMode.AlwaysUseDeepestRefractor) deepestRefractorButton.setSelected(true); }
         catch (Exception ex) { throw passThrough(ex); }

         try { if (settings.usageMode == UsageMode.JustUseIntermediateDatum) intermediateDatumButton.setSelected(true); }
         catch (Exception ex) { throw passThrough(ex); }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   private static Exception passThrough(Exception ex) { return ex; }

   private static final String[] strings = new String[15];

   /**
    * Works the same way as the static block of the datum page: XOR-decoded, length-prefixed
    * entries from two segments, each segment with its own first size and key.
    */
   static
   {
      // Decodes the string table; every entry after the first is preceded by its length
      int[] mask = { 70, 109, 10, 89, 69, 100, 54 };
      String data = "";
      int length = data.length();
      int size = 'C';
      int key = 95;
      int pos = -1;
      int count = 0;
      boolean lastPart = false;
      while (true)
      {
         pos++;
         char[] chars = data.substring(pos, Math.min(pos + size, data.length())).toCharArray();
         for (int k = 0; k < chars.length; k++)
            chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
         strings[count++] = new String(chars).intern();
         pos += size;
         if (pos < length)
         {
            size = data.charAt(pos);
            continue;
         }
         if (lastPart)
            break;
         data = "";
         length = data.length();
         size = '<';
         key = 36;
         pos = -1;
         lastPart = true;
      }
   }
}
