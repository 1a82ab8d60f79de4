// A book script (maps/<book>/<book>.am): named blocks of statements; the first block is the start
// block, and a block's name is the jump target of a choice. Rule names and accessors are those
// that CinematicScriptListener and the tree's ScriptListener use; keywords follow the rule names.
grammar Script;
options { contextSuperClass = ScriptRuleContext; }

script            : statementBlock* EOF ;
statementBlock    : name '{' statement* '}' ;
statement         : actorinit | scenecommand | cameracommand | actorcommand | textcommand
                  | multiplecommands | audiocommand | choicecommand | pausecommand | cinematiccommand ;

actorinit         : 'actor init' actorName entityId ;
actorName         : ID | STRING ;
entityId          : ID | STRING ;
name              : ID | STRING ;

scenecommand      : 'scene' effect ;
effect            : ID ;

cameracommand     : pancamera | panparallax | focus ;
pancamera         : 'pan camera' NUMBER NUMBER NUMBER ;
panparallax       : 'pan parallax' NUMBER NUMBER ;
focus             : 'focus' name ;

actorcommand      : flip | playanimation | move | delay | position ;
flip              : 'flip' name ;
playanimation     : 'play animation' name animation index ;
animation         : ID | STRING ;
index             : NUMBER ;
move              : 'move' name NUMBER NUMBER NUMBER ;
delay             : 'delay' name value ;
position          : 'position' name value ;

textcommand       : actortext | screentext ;
actortext         : 'actor text' name (NUMBER NUMBER)? text ;
screentext        : 'screen text' text ;
text              : value ;
label             : value ;
value             : STRING | NUMBER | LABEL ;

choicecommand     : 'choice' '{' option+ '}' ;
option            : label text ;

multiplecommands  : 'parallel' '{' (audiocommand | pausecommand | cinematiccommand | scenecommand | cameracommand)* '}' ;

audiocommand      : playsound | musiccommand ;
playsound         : 'play sound' path ;
path              : STRING ;
musiccommand      : 'play music' track repeat | 'stop music' ;
track             : STRING ;
repeat            : NUMBER ;

pausecommand      : 'pause' duration ;
duration          : NUMBER ;
cinematiccommand  : 'cinematic' name ;

NUMBER  : '-'? [0-9]+ ('.' [0-9]+)? ;
STRING  : '"' ~["\r\n]* '"' ;
LABEL   : '(' ~[)\r\n]* ')' ;
ID      : [A-Za-z_] [A-Za-z_0-9]* ;
COMMENT : '//' ~[\r\n]* -> skip ;
WS      : [ \t\r\n]+ -> skip ;
