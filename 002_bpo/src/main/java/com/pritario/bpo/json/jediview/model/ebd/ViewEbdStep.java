/*
 * One step of an EBD decision table: a number and step text, plus code, result, cluster,
 * description and note for both the yes and the no branch. Steps sort by number read as an
 * integer, then by step text.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import java.util.Comparator;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor
public class ViewEbdStep implements ViewEbdTableEntry
{
  /**
   * Integer parsing puts "10" after "9", where string order would put it before "2"; a non-numeric
   * nr throws NumberFormatException during comparison.
   */
  private static final Comparator<ViewEbdStep> COMPARE_NR_AS_INTEGER = Comparator.comparingInt(value -> Integer.parseInt(value.getNr()));

  String nr;
  String schritt;

  String codeJa;
  String ergebnisJa;
  String clusterJa;
  String descriptionJa;
  String hinweisJa;

  String codeNein;
  String ergebnisNein;
  String clusterNein;
  String descriptionNein;
  String hinweisNein;

  @Override
  public int compareTo(final ViewEbdTableEntry o)
  {
    // Any other ViewEbdTableEntry type is rejected with an exception instead of being given an
    // order.
    if (!(o instanceof ViewEbdStep))
    {
      throw new UnsupportedOperationException(String.format("%s kann nicht mit %s verglichen werden", getClass().getSimpleName(), o.getClass().getSimpleName()));
    }

    final ViewEbdStep other = (ViewEbdStep)o;

    int diff = COMPARE_NR_AS_INTEGER.compare(this, other);
    if (diff != 0)
    {
      return diff;
    }

    return getSchritt().compareTo(other.getSchritt());
  }
}
