/*
 * Keeps a global stack of spare segments linked through next, capped at 65536 bytes (eight
 * 8192-byte segments). take pops one while holding the lock, or allocates a new one when the stack
 * is empty. recycle rejects segments that are still linked, quietly drops shared ones and any past
 * the cap, and resets pos and limit before pushing.
 */
package com.teltavel.plugin.popup;

public final class SegmentPool {
   public static long byteCount;
   public static Segment next;
   public static final SegmentPool INSTANCE;

   public final Segment take() {
      synchronized(this) {
         if(next != null) {
            Segment result = next;
            next = result.next;
            result.next = null;
            byteCount -= 8192L;
            return result;
         }
      }

      return new Segment();
   }

   public final void recycle(Segment segment) {
      if (segment == null) {
         Intrinsics.throwParameterIsNullNPE("segment");
         throw null;
      }
      if(segment.next != null || segment.prev != null) {
         throw new IllegalArgumentException("Failed requirement.");
      } else {
         if(!segment.shared) {
            synchronized(this) {
               if(byteCount + 8192L <= 65536L) {
                  byteCount += 8192L;
                  segment.next = next;
                  segment.limit = segment.pos = 0;
                  next = segment;
               }
            }
         }

      }
   }

   static {
      INSTANCE = new SegmentPool();
   }
}
