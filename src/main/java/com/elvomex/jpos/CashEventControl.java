package com.elvomex.jpos;

import java.util.Vector;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

  /**
   * Queues JavaPOS events and delivers them in arrival order on its own thread; run() is the only
   * place that calls eventCallbacks.
   */
  public class CashEventControl
         implements JposConst, POSPrinterConst, CashDrawerConst, Runnable
  {
     private Object                  eventSource;           // Event Source
     private EventCallbacks          eventCallbacks;        // Event handler
	 private boolean                 cashDrawerServiceProvider;
     private Vector                  eventBuffer;           // Event queue
	  
     private Thread                  asynccashEventThread;     // Asychronous event thread
     private volatile boolean        lifeTime;              // Active/terminated flag

										   // Event freezing flag
     private boolean                 freezeEvents;
     private long                    errorResponseTimeout;


	  protected CashEventControl
             (Object 
	eventSource,
              EventCallbacks eventCallbacks, 
	      long errorResponseTimeout, 
	      boolean cashDrawerServiceProvider)
     {
        // Initialize event source
        this.eventSource = eventSource;

        // Initialize callback functions
        this.eventCallbacks = eventCallbacks;

        // Initialize response timeout value
        this.errorResponseTimeout = errorResponseTimeout;

		this.cashDrawerServiceProvider = cashDrawerServiceProvider;
		
        // Initialize life time flag
        lifeTime = false;

        // Initialize event freezing flag
        freezeEvents = false;

        // Initialize event queue
        eventBuffer = new Vector();
     }
	  
	  /**
	   * The life flag is raised before the thread starts, so run() does not see false on its first
	   * check and exit at once.
	   */
	  protected synchronized void startServiceThread() {

        // Activate life time flag
         setLifeTime(true);

        // Generate thread object

         asynccashEventThread = new Thread(this);

        // Start the thread
         asynccashEventThread.start();
     }

     /**
      * Valid only after startServiceThread. Clearing the flag wakes the waiting thread through
      * notifyAll, then join waits for run() to return. An interrupt during join is dropped and the
      * method returns without waiting further.
      */
     protected void stopServiceThread()
     {
        // Terminate the thread
         setLifeTime(false);

        // Wait for thread to be terminated
         try
         {
            asynccashEventThread.join();
         }
         catch (InterruptedException e) {}
	  }

     // ============================================
     // Servant thread handler utility methods

    // Servant thread's alive/dead state accessor
    private synchronized boolean getLifeTime()
    {
       return lifeTime;
    }


   // Servant thread's alive/dead state modifier
   private synchronized void setLifeTime(boolean lifeTime)
   {
      // notifyAll is needed here; otherwise a thread parked in waitForEventUntilDeath would not
      // see the flag drop, and join would never return.
      this.lifeTime = lifeTime;
      notifyAll();
   }


   // Servant thread's event sleep. This method will
   // be awaken for a new event incoming or state
   // changed to dead.
   private synchronized void waitForEventUntilDeath()
   {
      // While no event exists and servant thread is active
      while(eventBuffer.isEmpty() && getLifeTime())
      {
         try
         {
            // Wait until some change takes place
            wait();
         }
         catch (Exception e) {}
      }
   }

    // Servant thread's method
   public void run()
   {
      JposEvent cashEvent ;   // Event object

      // The life flag is read again after every wake-up, so a stop request ends the loop even
      // while events are still queued, and those events are not delivered.
      while (lifeTime)
      {
         // Wait for next "event until death"
         waitForEventUntilDeath();

         // If state is no longer "alive"
         if (!getLifeTime())
         {
            // Terminate thread
            break;
         }

         // If service is not freezed and event buffer is not empty; checked and taken under the
         // lock, since clearOutputEvents and clearInputEvents may empty the buffer in between
         cashEvent = null;
         synchronized (this)
         {
            if (!getFreezeEvents() && !eventBuffer.isEmpty())
            {
               // Delete first event object from buffer
               cashEvent = (JposEvent)eventBuffer.remove(0);
            }
         }
         if (cashEvent != null)
         {
            // Fire event to appropriate event handler
            if (cashEvent instanceof DataEvent)
            {
              // Data event
               eventCallbacks.fireDataEvent((DataEvent)cashEvent);
            }
            else if (cashEvent instanceof DirectIOEvent)
            {
              // Direct I/O event
               eventCallbacks.fireDirectIOEvent((DirectIOEvent)cashEvent);
            }
            else if (cashEvent instanceof StatusUpdateEvent)
            {
              // Status update event
               eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent)cashEvent);
            }
            else if (cashEvent instanceof OutputCompleteEvent)
            {
               eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent)cashEvent);
            }
            else if (cashEvent instanceof ErrorEvent)
            {
               eventCallbacks.fireErrorEvent((ErrorEvent)cashEvent);
            }

            // Discard event object
            cashEvent = null;
         }
      }
   }

   // Event freezing flag accessor

   // NOTE: Freezing = JavaPOS events have been disabled, asynchronous
   // events will be stored at event
   // queue without fireing the event.
    protected synchronized boolean getFreezeEvents()
   {
      return freezeEvents;
   }


   // Event freezing flag modifier
    protected synchronized void setFreezeEvents(boolean freezeEvents)
   {
      // Wakes the event thread so that events queued during a freeze are sent once freezing ends.
      this.freezeEvents = freezeEvents;
      notifyAll();
   }

   // Event queuing
   // Event wrapper to accept all types of event
   // The order of events is kept in queue.
   // The events will be fired from the Event Thread
   protected synchronized void setEvent(JposEvent cashEvent)
   {
      // Attach new event object to event buffer
      eventBuffer.addElement(cashEvent);

      // Note the adding of event
      notifyAll();
   }

   // Status update event dispatcher
   protected synchronized void dispatchStatusUpdateEvents(int[] status)
   {
      StatusUpdateEvent cashEvent = null;

      for(int ii = 0; ii < status.length; ii++)
      {

		// The cashDrawerServiceProvider flag selects the filter. Without it, status values 1 and 0
		// are dropped and all others are queued. With it, only 1, 0 and the four power-state codes
		// are queued. Each kept value becomes its own event, in array order.
		if(cashDrawerServiceProvider==false) {
			if( (status[ii] != 1) && (status[ii] != 0) ) {
				cashEvent = new StatusUpdateEvent(eventSource, status[ii]);
				eventBuffer.addElement(cashEvent);
			}
		}
		else  {
			if( (status[ii] == 1) || (status[ii] == 0)
				 || (status[ii] == JPOS_PS_ONLINE) || (status[ii] == JPOS_PS_OFF)
				 || (status[ii] == JPOS_PS_OFFLINE) || (status[ii] == JPOS_PS_OFF_OFFLINE)) {
				cashEvent = new StatusUpdateEvent(eventSource, status[ii]);
				eventBuffer.addElement(cashEvent);
			}
		}//else
	}

      // One notifyAll after the whole batch; an empty array queues nothing.
      notifyAll();
}


   // Output event purger
   protected synchronized void clearOutputEvents()
   {
      // Removes only ErrorEvents whose locus is output; everything else keeps its relative order.
      // The buffer is replaced by a new Vector rather than edited in place.
      int                           ii;
      JposEvent                     cashEvent;
      Vector                        newEventStack = new Vector();

      // For each event object in buffer
      for(ii = 0; ii < eventBuffer.size(); ii++)
      {
         // Read one element
         cashEvent = (JposEvent)eventBuffer.elementAt(ii);

         // If it is error event (output method)
         if (cashEvent instanceof ErrorEvent && ((ErrorEvent)cashEvent).getErrorLocus() == JPOS_EL_OUTPUT)
         {
           // Skip it (delete from queue)
         }
         else
         {
           // Accept it (remain in queue)
            newEventStack.add(cashEvent);
         }
      }

      eventBuffer = newEventStack;
   }


   // Input event purger
   protected synchronized void clearInputEvents()
   {
      // Drops every DataEvent and every ErrorEvent with input locus. All other events, including
      // output errors, stay in their original order in a new Vector.
      int                           ii;
      JposEvent                     cashEvent;
      Vector                        newEventStack = new Vector();

      // For each event object in buffer
      for(ii = 0; ii < eventBuffer.size(); ii++)
      {
         // Read one element
         cashEvent = (JposEvent)eventBuffer.elementAt(ii);

		  if(cashEvent instanceof ErrorEvent){				
				if(((ErrorEvent)cashEvent).getErrorLocus() != JPOS_EL_INPUT){
					newEventStack.add(cashEvent);					
				}
          }
		  else if(cashEvent instanceof DataEvent) {				
			// Data events are dropped
         }
		  else 	{
			newEventStack.add(cashEvent);
		  }

      }

      eventBuffer = newEventStack;
   }


   // DirectIO event composer
   protected synchronized void setDirectIOEventQueue
                          (int    eventNumber,
                           int     data,
                           Object  object)
   {
      // Create a DirectIO event object
      setEvent(new DirectIOEvent(eventSource, eventNumber, data, object));
   }

   // Error event composer
   protected synchronized void setErrorEventQueue
                               (int errorCode, int errorCodeExtended, int errorLocus, int errorResponse)
   {

      // Create a error event object
      setEvent(new ErrorEvent(eventSource, errorCode, errorCodeExtended, errorLocus, errorResponse));
   }

   protected synchronized void setOutputCompleteEventQueue
                                            (int outputID)
   {
      // Create a output complete event
      setEvent(new OutputCompleteEvent(eventSource, outputID));
System.out.println("ENTER setOutputCompleteEventQueue");
   }

   // Status update event composer
   protected synchronized void setStatusUpdateEventQueue(int statusCode)
   {
      // Create a status update event
      setEvent(new StatusUpdateEvent(eventSource, statusCode));
   }
 }
