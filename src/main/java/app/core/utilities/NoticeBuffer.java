package app.core.utilities;

import java.util.ArrayList;

/**
 * A lazily created single instance holding notice messages. Its lists have no locking, so threads
 * that share it must coordinate themselves.
 */
public class NoticeBuffer {
    private ArrayList<Object>   items    = new ArrayList<Object>();
    /**
     * volatile lets the unlocked first null check in getInstance() see a fully built instance.
     */
    private static volatile NoticeBuffer instance = null;
    private ArrayList<String>   messages;

    private NoticeBuffer() {
        new ArrayList<Object>();
        messages = new ArrayList<String>();
    }
    
    //Thread Safety
    public static NoticeBuffer getInstance() {
        //CHECK IF THE INSTANCE EXISTS
        if ( instance == null ) {
            //SYNCHRONIZE A BLOCK (THREAD BEFORE CHECKING IF INSTANCE IS STILL NULL)
            synchronized (NoticeBuffer.class) {
                //INNER TEST 
                if ( instance == null) {
                    //MUST FINISH SYNCHRONIZE BLOCK FIRST... THEN INSTANCE WILL NOT BE NULL!
                    instance = new NoticeBuffer();
                }
            }
        }  
        //RETURN THE INSTANCE SO THIS CAN BE CALLED FROM OUTSIDE THE CLASS
        return instance;
    }
    
    public final void clearItems() {
        items.clear();
    }
    
    public final void addMessage(String newMessage) {
        this.messages.add(newMessage);
    }
    
    public final void clearMessages() {
        this.messages.clear();
    }
    
    /**
     * Returns the live list, so changes made by the caller change the buffer.
     */
    public final ArrayList<String> getMessages() {
        return messages;
    }
}
