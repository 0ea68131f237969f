/*
 * Provides one shared Properties set read from PomodoroTimer.properties, looked up first as a file
 * in the working directory and otherwise on the system class path under pomodorotimer/resources.
 * getInstance creates the single object and runs loadProperties whenever no properties are held,
 * so it has to be called before the getters return anything useful. The typed getters all go
 * through getProperty, which answers null (or the given default) while no properties are loaded.
 */
package pomodorotimer.logic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton access to the application's .properties.
 * A PomodoroTimer.properties file in the working directory takes precedence
 * over the one bundled in the resource folder.
 * @see Properties
 * 
 */
public class PomodoroTimerProperties {
    
    private static final String RESOURCE_DIR_NAME = "pomodorotimer/resources/";
    private static final String PROPERTIES_FILE_NAME = "PomodoroTimer.properties";
    
    private static PomodoroTimerProperties mySelfInstance = null;
    private static Properties properties = null;
    
    /** Creates a new instance of PomodoroTimerProperties */
    private PomodoroTimerProperties() {
    }
    
    /**
     * Loading is retried on every call while properties is null, so a failed load is attempted
     * again by the next caller.
     */
    public static synchronized PomodoroTimerProperties getInstance(){
        if(mySelfInstance == null){
            mySelfInstance = new PomodoroTimerProperties();
        }
        if(properties == null){
            mySelfInstance.loadProperties();
        }
        return mySelfInstance;
    }
    
    /**
     * Returns null for a missing key and also when loading failed, so callers cannot tell the two
     * apart.
     */
    public String getProperty( String key){
        if(properties == null){
            return null;
        }
        return properties.getProperty(key);
    }
    
    public String getProperty( String key, String defaultValue){
        if(properties == null){
            return defaultValue;
        }
        return properties.getProperty(key, defaultValue);
    }
    
    /**
     * Boolean.valueOf gives true only for "true" in any letter case; a missing key or any other
     * text yields false.
     */
    public boolean getBoolean( String key){
        String val = getProperty(key);
        if(val == null){
            return false;
        }
        return Boolean.valueOf(val);
    }
    
    /**
     * A missing key yields 0, while a present but non-numeric value throws NumberFormatException
     * to the caller.
     */
    public int getInteger( String key){
        String val = getProperty(key);
        if(val == null){
            return 0;
        }
        return Integer.valueOf(val);
    }
    
    /**
     * The working-directory file wins when it exists; otherwise the copy bundled on the class path
     * is read through the system class loader.
     */
    private void loadProperties(){
        InputStream in = null;
        File f = new File(PROPERTIES_FILE_NAME);
        
        try {
            if(f.exists()){
                in = new FileInputStream(f);    
            }else{
                in = ClassLoader.getSystemResourceAsStream(RESOURCE_DIR_NAME+PROPERTIES_FILE_NAME);
            }                 
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PomodoroTimerProperties.class.getName()).log(Level.SEVERE, null, ex);
            // A null properties field marks a failed load, which the getters turn into null,
            // false, 0 or the default.
            properties = null;
            return;
        }        
        
        properties = new Properties();
        try{
            properties.load(in);
        }catch(IOException ex){
            Logger.getLogger(PomodoroTimerProperties.class.getName()).log(Level.SEVERE, null, ex);
            properties = null;
            return;
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
    

}
