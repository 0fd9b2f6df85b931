/*
 * Keeps the running legs in step with the database: it loads properties once, then loops forever.
 * Each pass reads every row of config.sub_legs and config.pub_legs and adds or removes the
 * matching leg through LegsProcessor, depending on the row's is_available flag. Subscribers are
 * handled before publishers, and then the loop sleeps ten seconds. One PubSubBridge is created at
 * startup and handed to every leg that is added.
 */
package ru.priridex.sop.start;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.PubResultSet;
import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.base.RedisConnectionMeta;
import ru.priridex.sop.base.SubResultSet;
import ru.priridex.sop.legs.LegsProcessor;
import ru.priridex.sop.properties.PropertiesLoader;
import ru.priridex.sop.sopdb.DbProvider;

public class Starter {
  
  private static Logger log = LoggerFactory.getLogger(Starter.class);
  
  public static void main(String[] args) {
    
    // Runs before the first database query and before any leg is created.
    PropertiesLoader.loadAnotherProperties();
    
    Starter s = new Starter();
        
    // This single bridge is passed to every add call in every pass, so all legs in the process
    // share it.
    PubSubBridge bridge = new PubSubBridge();
    while (true) {
      
      // The tables are re-read on each pass, so flipping a row's is_available takes effect on the
      // next pass, within about ten seconds.
      for (SubResultSet srs : s.getStoredSubs()) {
        if (srs.is_available()) {
          LegsProcessor.addFilteredSubscriber(srs.getId_sub(), srs.getCli_server(), srs.getCli_port(), srs.getFilter(), bridge, srs.getRm());          
        } else {
          LegsProcessor.delSubscriber(srs.getId_sub());
        }        
      }      
      
      for (PubResultSet prs : s.getStoredPubs()) {
        if (prs.is_available()) {
          LegsProcessor.addPublisher(prs.getId_pub(), prs.getListen_port(), bridge, prs.getRm());          
        } else {
          LegsProcessor.delPublisher(prs.getId_pub());
        }
      }
      
      // An interrupt is only logged; the loop carries on with the next pass.
      try { Thread.sleep(10000); } catch (InterruptedException e) { log.error(e.getLocalizedMessage(), e); }
    } 
  }
    
  /**
   * Maps each pub_legs row to a PubResultSet. On SQLException it logs and returns the rows
   * collected so far, possibly none, so that pass adds or removes no publisher it did not read.
   * Connection, statement and result set are closed by try-with-resources.
   */
  private ArrayList<PubResultSet> getStoredPubs() {
    ArrayList<PubResultSet> prs = new ArrayList<PubResultSet>();
    String sql = "SELECT * FROM config.pub_legs;";
    try (Connection conn = DbProvider.getConnection();
         PreparedStatement st = conn.prepareStatement(sql);
         ResultSet rs = st.executeQuery()) {
      while (rs.next()) {
        int id_pub = rs.getInt("id_pub");
        int listen_port = rs.getInt("listen_port");
        // JDBC getBoolean yields false for SQL NULL, so a NULL flag sends the row down the delete
        // branch; getInt likewise yields 0 for NULL.
        boolean is_available = rs.getBoolean("is_available");
        String redis_server = rs.getString("redis_server");
        int redis_port = rs.getInt("redis_port");
        String redis_bus = rs.getString("redis_bus");
        int redis_pool = rs.getInt("redis_pool");
        prs.add(new PubResultSet(id_pub, listen_port, is_available, new RedisConnectionMeta(redis_server, redis_port, redis_bus, redis_pool)));
      }      
    } catch (SQLException e) {
      log.error(e.getLocalizedMessage(), e);      
    }    
    return prs;
  }
  
  /**
   * Same pattern as getStoredPubs, for config.sub_legs; an error returns a partial or empty list.
   */
  private ArrayList<SubResultSet> getStoredSubs() {
    ArrayList<SubResultSet> srs = new ArrayList<SubResultSet>();
    String sql = "SELECT * FROM config.sub_legs;";
    try (Connection conn = DbProvider.getConnection();
         PreparedStatement st = conn.prepareStatement(sql);
         ResultSet rs = st.executeQuery()) {
      while (rs.next()) {
        int id_sub = rs.getInt("id_sub");
        String cli_server = rs.getString("cli_server");
        int cli_port = rs.getInt("cli_port");
        boolean is_available = rs.getBoolean("is_available");
        // The filter_class column becomes the subscriber's filter argument.
        String filter = rs.getString("filter_class");
        String redis_server = rs.getString("redis_server");
        int redis_port = rs.getInt("redis_port");
        String redis_bus = rs.getString("redis_bus");
        int redis_pool = rs.getInt("redis_pool");
        srs.add(new SubResultSet(id_sub, cli_server, cli_port, is_available, filter, new RedisConnectionMeta(redis_server, redis_port, redis_bus, redis_pool)));
      }      
    } catch (SQLException e) {
      log.error(e.getLocalizedMessage(), e);      
    }    
    return srs;
  }
}
