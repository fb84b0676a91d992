package com.pritario.bpo.json.jediview.model.ebd;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Free-text entry of an EBD table, beside the steps.
 */
@Value
@NonFinal
@AllArgsConstructor
public class ViewEbdText implements ViewEbdTableEntry
{
  String text;

  @Override
  public int compareTo(final ViewEbdTableEntry o)
  {
    // A text can only be compared with another text, as a step only with a step.
    if (!(o instanceof ViewEbdText))
    {
      throw new UnsupportedOperationException(String.format("%s kann nicht mit %s verglichen werden", getClass().getSimpleName(), o.getClass().getSimpleName()));
    }
    return getText().compareTo(((ViewEbdText)o).getText());
  }
}
