package logging;

/**
 Activity logger the tracker writes to
 **/
public interface Logger {
}
