/*
 * Holds one node of a circular doubly linked list over a byte array, normally 8192 bytes, with the
 * readable bytes in data[pos, limit). pop unlinks a node and returns its successor, and push links
 * a node right after this one. share and writeTo let segments use the same array or copy between
 * arrays.
 */
package com.teltavel.plugin.popup;

public final class Segment {
   public final byte[] data;
   public int pos;
   public int limit;
   public boolean shared;
   public boolean owner;
   public Segment next;
   public Segment prev;

   public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
      if (data == null) {
         Intrinsics.throwParameterIsNullNPE("data");
         throw null;
      }
      this.data = data;
      this.pos = pos;
      this.limit = limit;
      this.shared = shared;
      this.owner = owner;
   }

   public Segment() {
      // A fresh segment is empty, unshared and owns its 8192-byte array.
      this(new byte[8192], 0, 0, false, true);
   }

   public final Segment pop() {
      // A node whose next is itself is alone in the circle, so null tells the caller the list is
      // now empty.
      Segment result = this.next != this?this.next:null;
      Segment prevSegment = this.prev;
      if (prevSegment == null) {
         Intrinsics.throwNpe();
      }

      prevSegment.next = this.next;
      Segment nextSegment = this.next;
      if (nextSegment == null) {
         Intrinsics.throwNpe();
      }

      nextSegment.prev = prevSegment;
      this.next = null;
      this.prev = null;
      return result;
   }

   /**
    * Inserts segment right after this one and returns it, so calls can be chained.
    */
   public final Segment push(Segment segment) {
      if (segment == null) {
         Intrinsics.throwParameterIsNullNPE("segment");
         throw null;
      }
      segment.prev = this;
      segment.next = this.next;
      Segment nextSegment = this.next;
      if (nextSegment == null) {
         Intrinsics.throwNpe();
      }

      nextSegment.prev = segment;
      this.next = segment;
      return segment;
   }

   public final Segment share() {
      this.shared = true;
      // The copy reads the same bytes but is not the owner, so writeTo rejects it as a sink.
      // Marking this segment shared blocks compaction in writeTo and keeps SegmentPool from
      // recycling it.
      return new Segment(this.data, this.pos, this.limit, true, false);
   }

   public final void writeTo(Segment sink, int byteCount) {
      if (sink == null) {
         Intrinsics.throwParameterIsNullNPE("sink");
         throw null;
      }
      if(!sink.owner) {
         throw new IllegalStateException("only owner can write");
      } else {
         // Example: a sink with pos 3000 and limit 8000 taking 1000 bytes would reach 9000. The
         // 5000 unread bytes plus 1000 fit, so it is compacted first.
         if(sink.limit + byteCount > 8192) {
            // Other segments see a shared sink's array, so its bytes cannot be shifted.
            if(sink.shared) {
               throw new IllegalArgumentException();
            }

            if(sink.limit + byteCount - sink.pos > 8192) {
               throw new IllegalArgumentException();
            }

            // move the unread bytes of the sink to its start
            ArrayUtils.arraycopy(sink.data, sink.data, 0, sink.pos, sink.limit);
            sink.limit -= sink.pos;
            sink.pos = 0;
         }

         // The caller must ensure this segment holds at least byteCount readable bytes, because
         // its pos moves forward by that much.
         ArrayUtils.arraycopy(this.data, sink.data, sink.limit, this.pos, this.pos + byteCount);
         sink.limit += byteCount;
         this.pos += byteCount;
      }
   }
}
