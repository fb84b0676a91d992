/*
 * Represents a segment of an AHB tree: id, description, status and conditions go to JAhbBase,
 * while the segment keeps its simples and always reports that it is not a group.
 */
package com.pritario.bpo.json.ahb;

import com.pritario.bpo.json.ahb.base.IJAhbGroupOrSegment;
import com.pritario.bpo.json.ahb.base.JAhbBase;
import com.pritario.bpo.json.ahb.status.JAhbStatus;

public class JAhbSegment extends JAhbBase implements IJAhbGroupOrSegment {

   private final JAhbSimple[] simples;

   public JAhbSegment() {
      this(null, null, null, null, null);
   }

   public JAhbSegment(String id, String description, JAhbStatus status, JAhbSimple[] simples, String[] conditions) {
      super(id, description, status, conditions);
      this.simples = simples;
   }

   /**
    * Returns the stored array itself, so changes made by callers show in the segment; the
    * no-argument constructor leaves it null.
    */
   public final JAhbSimple[] getSimples() {
      return simples;
   }

   @Override
   public final boolean isGroup() {
      return false;
   }

}
