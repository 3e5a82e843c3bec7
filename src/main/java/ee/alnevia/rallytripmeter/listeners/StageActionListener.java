package ee.alnevia.rallytripmeter.listeners;

import ee.alnevia.rallytripmeter.enums.AccessLevel;
import ee.alnevia.rallytripmeter.models.Stage;

public interface StageActionListener {
    // stageRef is the stage's node key in the database.
    void onStageAction(Stage stage, String stageRef, AccessLevel action);
}
