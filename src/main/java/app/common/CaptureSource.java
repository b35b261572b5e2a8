package app.common;

/**
 Base interface for capture source
 **/
public interface CaptureSource {
    /**
     Start capture source
     **/
    void start();

    /**
     Stop capture source
     **/
    void close();
}
